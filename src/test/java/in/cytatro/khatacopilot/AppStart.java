package in.cytatro.khatacopilot;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: runs MainActivity in its host, Robolectric, then plays Dart's part once on each
// channel and prints the replies and what the app sent to Dart. Not part of the test run.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("getPairedPrinters -> " + dart.call(activity.printerChannelName, "getPairedPrinters", null));
        System.out.println("isPermissionGranted -> " + dart.call(activity.upiChannelName, "isPermissionGranted", null));
        System.out.println("calls sent to Dart on the UPI channel: " + activity.upiChannel.sent.size());
        for (MethodCall sent : activity.upiChannel.sent) {
            System.out.println("sent to Dart: " + sent.method + " " + sent.arguments);
        }
    }
}
