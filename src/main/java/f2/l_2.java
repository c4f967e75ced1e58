package f2;

// A callback of one argument.
public interface l_2 {
    Object c(Object argument);
}
