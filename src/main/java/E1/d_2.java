package E1;

// A method holder: a, whether missing features are auto-resolved; c, the features or the call;
// d, the holder of the call.
public final class d_2 {
    public final boolean a;
    public final Object c;
    public final Object d;

    public d_2(boolean a, Object c, Object d) {
        this.a = a;
        this.c = c;
        this.d = d;
    }
}
