package T1;

// What a callback returns when it has nothing to return.
public final class i {
    public static final i a = new i();

    private i() {
    }
}
