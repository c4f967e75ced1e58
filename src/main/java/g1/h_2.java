package g1;

// The source of a task (a): the side that completes or fails it.
public final class h_2 {
    public final n_2 a = new n_2();

    public final void a(Exception exception) {
        this.a.f(exception);
    }
}
