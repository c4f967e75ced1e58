/*
 * Runnable that sends one rasterized page to Dart as onPageRasterized. The map holds the buffer's
 * bytes as image, the pixel width and height, and the job's number.
 */
package y2;

import java.nio.ByteBuffer;

import kotlin.Pair;
import kotlin.collections.MapsKt;

// Sends one rasterized page to Dart.
public final class d_2 implements Runnable {
    public final g_2 job;
    public final ByteBuffer buffer;
    public final int width;
    public final int height;

    public d_2(g_2 job, ByteBuffer buffer, int width, int height) {
        this.job = job;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        // array() yields the whole backing array whatever the buffer's position, so the buffer
        // must be heap-backed and writable.
        this.job.channel.invokeMethod("onPageRasterized", MapsKt.mapOf(
                new Pair<>("image", this.buffer.array()),
                new Pair<>("width", this.width),
                new Pair<>("height", this.height),
                new Pair<>("job", this.job.jobId)
        ));
    }
}
