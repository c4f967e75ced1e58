package B0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class g_2 implements Runnable {
    // As a tracker, c maps the pending task sources to their flag. Kind 7 is the completion
    // listener that removes its source (b) from its tracker (a).
    public final Object a;
    public final Object b;
    public final Map<Object, Object> c = new ConcurrentHashMap<>();
    public final int kind;
    public final boolean flag;

    public g_2(Object a, Object b, int kind, boolean flag) {
        this.a = a;
        this.b = b;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        ((g_2) this.a).c.remove(this.b);
    }
}
