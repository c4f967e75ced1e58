package y2;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class e_2 implements Runnable {
    // 0 tells Dart that the job's pages are all sent, with the error or null.
    public final g_2 job;
    public final String error;
    public final int kind;

    public e_2(g_2 job, String error, int kind) {
        this.job = job;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.job.channel.invokeMethod("onPageRasterEnd", MapsKt.mapOf(
                new Pair<>("job", this.job.jobId),
                new Pair<>("error", this.error)
        ));
    }
}
