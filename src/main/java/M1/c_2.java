package M1;

// A value handed in by the caller, read with a().
public interface c_2 {
    Object a();
}
