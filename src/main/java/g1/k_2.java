package g1;

import java.util.concurrent.Executor;

// A completion listener (b) with the executor it runs on (a).
public final class k_2 {
    public final Executor a;
    public final Runnable b;

    public k_2(Executor executor, Runnable listener) {
        this.a = executor;
        this.b = listener;
    }
}
