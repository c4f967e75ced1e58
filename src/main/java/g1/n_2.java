/*
 * Holds a task's single outcome and its completion listeners. g or f records a result or an
 * exception once, under the object's lock. i then drains the listener queue, handing each listener
 * to its own executor.
 */
package g1;

import java.util.ArrayDeque;

// A task: it completes once, with a result or an exception, then runs its queued completion
// listeners. Later results are ignored.
public final class n_2 {
    public final Listeners b = new Listeners();
    public boolean complete;
    public Object result;
    public Exception exception;

    public final void g(Object result) {
        complete(result, null);
    }

    public final void f(Exception exception) {
        complete(null, exception);
    }

    private void complete(Object result, Exception exception) {
        synchronized (this) {
            // A second completion returns here without calling i, so the first outcome stays.
            if (complete) return;
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        i();
    }

    /**
     * A listener queued after completion waits until i is called again, because adding to the
     * queue does not drain it.
     */
    public final void i() {
        synchronized (this) {
            if (!complete) return;
        }
        // Polling happens outside the task lock, and each polled listener leaves the queue, so one
        // drain runs it at most once.
        for (k_2 listener; (listener = b.poll()) != null; ) {
            listener.a.execute(listener.b);
        }
    }

    public static final class Listeners {
        private final ArrayDeque<k_2> queue = new ArrayDeque<>();

        public final synchronized void a(k_2 listener) {
            queue.add(listener);
        }

        final synchronized k_2 poll() {
            return queue.poll();
        }
    }
}
