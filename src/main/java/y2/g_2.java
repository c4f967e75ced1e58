package y2;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

// A raster job: its Context (a), the channel its pages go to Dart on, and its number.
public final class g_2 {
    public final Context a;
    public final MethodChannel channel;
    public final int jobId;

    public g_2(Context context, MethodChannel channel, int jobId) {
        this.a = context;
        this.channel = channel;
        this.jobId = jobId;
    }
}
