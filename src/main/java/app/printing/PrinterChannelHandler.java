/*
 * Answers Flutter method calls for two channels, chosen by kind. On the printer channel it lists
 * paired printers, or checks an address and byte payload and hands them to a new thread running
 * PrintTask, which replies later. On the other channel it reports whether the package name appears
 * in the system's enabled notification listeners setting. It can also open the listener or battery
 * optimization settings screens, or return the activity's drained pending payments. Unknown method
 * names get notImplemented on both channels.
 */
package app.printing;

import android.content.Intent;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

import in.cytatro.khatacopilot.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import text.StringUtils;

public final class PrinterChannelHandler implements MethodChannel.MethodCallHandler {
    // 0 handles the printer channel, any other value the notification listener channel.
    public final int kind;
    public final MainActivity activity;

    public PrinterChannelHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.kind) {
            case 0:
                String printerMethod = methodCall.method;
                MainActivity mainActivity = this.activity;
                if (Intrinsics.areEqual(printerMethod, "getPairedPrinters")) {
                    try {
                        result.success(mainActivity.getPairedPrinters());
                        return;
                    } catch (Throwable e) {
                        // Any throwable from reading paired devices is answered as
                        // PRINTER_SCAN_ERR instead of escaping the handler.
                        result.error("PRINTER_SCAN_ERR", e.getLocalizedMessage(), null);
                        return;
                    }
                } else if (Intrinsics.areEqual(printerMethod, "printRawBytes")) {
                    String address = (String) methodCall.argument("address");
                    byte[] bytes = (byte[]) methodCall.argument("bytes");
                    // An empty address is rejected as well as a null one; an empty byte array
                    // passes this check and is still sent.
                    if (address == null || address.length() == 0 || bytes == null) {
                        result.error("INVALID_ARGS", "Device address or bytes missing", null);
                        return;
                    } else {
                        // The result is not answered here; PrintTask replies once the socket work
                        // finishes, which keeps the blocking connect and write off the platform
                        // thread.
                        new Thread(new PrintTask(mainActivity, address, bytes, result, 0)).start();
                        return;
                    }
                } else {
                    result.notImplemented();
                    return;
                }
            default:
                String notificationMethod = methodCall.method;
                if (notificationMethod != null) {
                    // The hash code only narrows the choice and equals confirms it, so a name
                    // whose hash collides still falls through to notImplemented.
                    int hashCode = notificationMethod.hashCode();
                    MainActivity ownerActivity = this.activity;
                    switch (hashCode) {
                        case -923640350:
                            if (notificationMethod.equals("isPermissionGranted")) {
                                String packageName = ownerActivity.getPackageName();
                                String string = Settings.Secure.getString(ownerActivity.getContentResolver(), "enabled_notification_listeners");
                                // A null setting means no listener is enabled and gives false;
                                // otherwise StringUtils.contains is asked whether the package name
                                // occurs anywhere in the stored list.
                                result.success(Boolean.valueOf(string == null ? false : StringUtils.contains(string, packageName)));
                                return;
                            }
                            break;
                        case -372024179:
                            if (notificationMethod.equals("openSettings")) {
                                try {
                                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                    // NEW_TASK is added so the settings screen starts as its own
                                    // task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ownerActivity.startActivity(intent);
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e) {
                                    // A failed start, such as no activity handling the intent, is
                                    // answered as SETTINGS_ERR.
                                    result.error("SETTINGS_ERR", e.getLocalizedMessage(), null);
                                    return;
                                }
                            }
                            break;
                        case 813852070:
                            if (notificationMethod.equals("openBatterySettings")) {
                                try {
                                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ownerActivity.startActivity(intent);
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e) {
                                    // Unlike openSettings, a failure here is answered with false
                                    // rather than an error.
                                    result.success(Boolean.FALSE);
                                    return;
                                }
                            }
                            break;
                        case 1151567052:
                            if (notificationMethod.equals("drainPendingPayments")) {
                                result.success(ownerActivity.drainPendingUpiPayments());
                                return;
                            }
                            break;
                    }
                }
                // Reached for a null method name, an unknown name, or a matching hash whose equals
                // check fails.
                result.notImplemented();
                return;
        }
    }
}
