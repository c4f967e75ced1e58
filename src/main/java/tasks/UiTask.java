package tasks;

import in.cytatro.khatacopilot.MainActivity;

public final class UiTask implements Runnable {
    // 1 delivers the payments queued while no Flutter side was attached.
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((MainActivity) this.target).drainPendingUpiPayments();
    }
}
