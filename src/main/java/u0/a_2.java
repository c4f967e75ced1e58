package u0;

import io.flutter.plugin.common.MethodChannel;

// Wraps the Flutter result (b) that a reply goes to.
public final class a_2 {
    public final MethodChannel.Result b;

    public a_2(MethodChannel.Result result) {
        this.b = result;
    }
}
