/*
 * Robolectric tests of MainActivity's Flutter channels and the notification listener. A test
 * starts the activity and calls a channel method through the engine's DartExecutor, as Dart would.
 * It then checks the reply or the calls sent to Dart on the UPI channel. Payments come from
 * notifications posted to a freshly created KhataNotificationListenerService, and Bluetooth is
 * driven through Robolectric's shadows.
 */
package in.cytatro.khatacopilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import app.printing.CallbackAdapter;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void detach() {
        // paymentListener is static, so without this reset the listener set up by one test's
        // activity would reach the next test.
        KhataNotificationListenerService.paymentListener = null;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DartExecutor.Reply call(MainActivity activity, String channel, String method, Object args) {
        return activity.getFlutterEngine().getDartExecutor().call(channel, method, args);
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, idling the main looper each time.
     * The reply is returned even if it never finished, which leaves the caller's asserts to fail.
     */
    private static DartExecutor.Reply await(DartExecutor.Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && !reply.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    /**
     * Puts title and text under the android.title and android.text extras and posts the
     * notification to a new service as coming from pkg. It then idles the main looper so any call
     * to Dart gets sent.
     */
    private void post(String pkg, CharSequence title, String text) {
        Notification notification = new Notification();
        notification.extras.putCharSequence("android.title", title);
        notification.extras.putCharSequence("android.text", text);
        Robolectric.buildService(KhataNotificationListenerService.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothAdapter adapter() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    @Test
    public void startDeliversPaymentsQueuedBeforeIt() {
        // A payment posted before the activity exists must become the first onUpiPayment once the
        // activity starts, and the pending_upi_json set must then be gone.
        post("com.phonepe.app", "Payment received", "Rs. 250 received from Asha Rao");
        MainActivity activity = start();
        assertEquals("onUpiPayment", activity.upiChannel.sent.get(0).method);
        assertEquals("Asha Rao", ((Map) activity.upiChannel.sent.get(0).arguments).get("senderName"));
        assertNull(app.getSharedPreferences("khatacopilot_payments", Context.MODE_PRIVATE).getStringSet("pending_upi_json", null));
    }

    @Test
    public void pairedPrintersListBondedDevicesOrNothingWhenOff() {
        MainActivity activity = start();
        BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(first).setName("Counter");
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        // Two bonded devices: the one with no name set must be listed as POS Printer.
        shadowOf(adapter()).setBondedDevices(Set.of(first, second));
        List printers = (List) call(activity, activity.printerChannelName, "getPairedPrinters", null).value;
        assertEquals(2, printers.size());
        assertTrue(printers.contains(Map.of("name", "Counter", "address", "00:11:22:33:44:55")));
        assertTrue(printers.contains(Map.of("name", "POS Printer", "address", "66:77:88:99:AA:BB")));

        // With the adapter off, the list must be empty rather than an error.
        shadowOf(adapter()).setEnabled(false);
        assertEquals(List.of(), call(activity, activity.printerChannelName, "getPairedPrinters", null).value);
    }

    @Test
    public void printRawBytesWritesToTheSocket() throws Exception {
        MainActivity activity = start();
        String address = "00:11:22:33:44:55";
        // Creating the socket first with the activity's serialPortUuid gives the test the socket
        // whose output sink it reads afterwards.
        BluetoothSocket socket = adapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(activity.serialPortUuid);
        byte[] bytes = "Total 1500\n".getBytes();
        // A successful print must answer true, and the same bytes must appear at the socket's
        // sink.
        DartExecutor.Reply reply = await(call(activity, activity.printerChannelName, "printRawBytes",
                Map.of("address", address, "bytes", bytes)));
        assertEquals(Boolean.TRUE, reply.value);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        assertTrue(Arrays.equals(bytes, sink.readNBytes(bytes.length)));
    }

    @Test
    public void printRawBytesReportsFailuresAndBadArguments() throws Exception {
        MainActivity activity = start();
        String address = "00:11:22:33:44:55";
        BluetoothSocket socket = adapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(activity.serialPortUuid);
        // A connect exception set on the socket must fail the print with PRINT_FAILED and a
        // message naming the address.
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        DartExecutor.Reply failed = await(call(activity, activity.printerChannelName, "printRawBytes",
                Map.of("address", address, "bytes", new byte[] {1})));
        assertEquals("PRINT_FAILED", failed.errorCode);
        assertTrue(failed.errorMessage.contains(address));

        // An empty address must be refused with INVALID_ARGS, and an unknown method answers
        // notImplemented.
        assertEquals("INVALID_ARGS", call(activity, activity.printerChannelName, "printRawBytes",
                Map.of("address", "", "bytes", new byte[] {1})).errorCode);
        assertTrue(call(activity, activity.printerChannelName, "cutPaper", null).notImplemented);
    }

    @Test
    public void permissionFollowsTheSecureSetting() {
        MainActivity activity = start();
        // The permission must read false when the setting is unset or lists only another
        // component. It must read true once this app's listener appears among the colon-separated
        // entries.
        assertEquals(false, call(activity, activity.upiChannelName, "isPermissionGranted", null).value);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.other/.Listener");
        assertEquals(false, call(activity, activity.upiChannelName, "isPermissionGranted", null).value);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.other/.Listener:in.cytatro.khatacopilot/in.cytatro.khatacopilot.KhataNotificationListenerService");
        assertEquals(true, call(activity, activity.upiChannelName, "isPermissionGranted", null).value);
    }

    @Test
    public void settingsScreensStartOrFail() {
        MainActivity activity = start();
        // openSettings must answer true and start the notification listener settings with
        // FLAG_ACTIVITY_NEW_TASK; openBatterySettings must start the battery optimization screen.
        assertEquals(true, call(activity, activity.upiChannelName, "openSettings", null).value);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(true, call(activity, activity.upiChannelName, "openBatterySettings", null).value);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // With checkActivities on, Robolectric refuses intents that no activity handles.
        // openSettings then fails with SETTINGS_ERR, while openBatterySettings answers false.
        shadowOf(app).checkActivities(true);
        assertEquals("SETTINGS_ERR", call(activity, activity.upiChannelName, "openSettings", null).errorCode);
        assertEquals(false, call(activity, activity.upiChannelName, "openBatterySettings", null).value);
        assertTrue(call(activity, activity.upiChannelName, "scan", null).notImplemented);
    }

    @Test
    public void creditNotificationReachesDart() {
        MainActivity activity = start();
        // The text "Rs. 1,500.00" must parse to 1500.0, with the comma and the decimals, and the
        // app name comes from the package.
        post("com.google.android.apps.nbu.paisa.merchant", "Payment received", "Rs. 1,500.00 received from Ramesh Kumar");
        Map payment = (Map) activity.upiChannel.sent.get(0).arguments;
        assertEquals(1500.0, payment.get("amount"));
        assertEquals("Google Pay Business", payment.get("appName"));
        assertEquals("Ramesh Kumar", payment.get("senderName"));

        // A messaging package with "rupees credited" wording is labelled Bank SMS / UPI and still
        // yields its amount.
        post("com.google.android.apps.messaging", "Bank", "250 rupees credited by Asha");
        assertEquals(250.0, ((Map) activity.upiChannel.sent.get(1).arguments).get("amount"));
        assertEquals("Bank SMS / UPI", ((Map) activity.upiChannel.sent.get(1).arguments).get("appName"));

        // A styled title with empty text must still yield the amount and the sender.
        post("com.phonepe.app", new SpannableString("Rs. 300 received from Meena"), "");
        assertEquals(List.of(300.0, "Meena"), List.of(((Map) activity.upiChannel.sent.get(2).arguments).get("amount"),
                ((Map) activity.upiChannel.sent.get(2).arguments).get("senderName")));
    }

    @Test
    public void debitsOtpsAndOtherAppsAreIgnored() {
        MainActivity activity = start();
        // Debit wording from a payment app, and credit wording from a package that is not a
        // payment app, must send nothing.
        post("com.phonepe.app", "Alert", "Rs. 500 debited from your account");
        post("com.whatsapp", "Asha", "Rs. 500 received from Asha");
        assertEquals(0, activity.upiChannel.sent.size());
    }

    @Test
    public void paymentsQueueWithoutFlutterAndDrainOnce() {
        MainActivity activity = start();
        // With no listener set, the payment is kept rather than sent. The first drain returns it
        // and also sends it as onUpiPayment, and a second drain returns an empty list.
        KhataNotificationListenerService.paymentListener = null;
        post("net.one97.paytm", "Paytm", "Received Rs. 75 from Kiran");
        assertEquals(0, activity.upiChannel.sent.size());
        List drained = (List) call(activity, activity.upiChannelName, "drainPendingPayments", null).value;
        assertEquals("Kiran", ((Map) drained.get(0)).get("senderName"));
        assertEquals(drained.get(0), activity.upiChannel.sent.get(0).arguments);
        assertEquals(List.of(), call(activity, activity.upiChannelName, "drainPendingPayments", null).value);
    }

    @Test
    public void callbackAdapterPrintsElementsAndReadsValues() {
        AbstractCollection<Object> collection = new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return List.<Object>of("a").iterator();
            }

            @Override
            public int getSize() {
                return 1;
            }
        };
        // With 1, the adapter must render the collection itself as "(this Collection)" and other
        // values as strings; with 2, it must return the wrapped function's value.
        CallbackAdapter printer = new CallbackAdapter(1, collection);
        assertEquals("(this Collection)", printer.invoke(collection));
        assertEquals("1", printer.invoke(1));
        assertEquals("value", new CallbackAdapter(2, (Function0<Object>) () -> "value").invoke(null));
    }
}
