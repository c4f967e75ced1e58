/*
 * Flutter host activity that, on engine setup, opens a printer channel and a UPI channel on the
 * engine's binary messenger, gives each a PrinterChannelHandler built with a different int
 * argument, and assigns KhataNotificationListenerService.paymentListener. drainPendingUpiPayments
 * replays payment JSON queued by the listener service to the UPI channel and clears the queue.
 * getPairedPrinters lists bonded Bluetooth devices as name and address maps.
 */
package in.cytatro.khatacopilot;

import tasks.UiTask;

import app.printing.PrinterChannelHandler;
import app.printing.CallbackAdapter;

import kotlin.Pair;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class MainActivity extends FlutterFragmentActivity {

    public final String printerChannelName = "in.cytatro.khatacopilot/printer";

    public final String upiChannelName = "in.cytatro.khatacopilot/upi_listener";

    /**
     * Set in configureFlutterEngine; while it is null, drainPendingUpiPayments still collects
     * queued events but sends none of them.
     */
    public MethodChannel upiChannel;

    public final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);

        MethodChannel printerCh = new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                printerChannelName
        );

        printerCh.setMethodCallHandler(new PrinterChannelHandler(this, 0));

        upiChannel = new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                upiChannelName
        );

        upiChannel.setMethodCallHandler(new PrinterChannelHandler(this, 1));

        // Assigned after both channels exist; from then on the listener service passes events to
        // this adapter instead of writing them to preferences.
        KhataNotificationListenerService.paymentListener = new CallbackAdapter(0, this);

        runOnUiThread(new UiTask(1, this));
    }

    /**
     * Rebuilds each stored JSON string as a LinkedHashMap with the same keys, adds it to the
     * returned list and sends it as "onUpiPayment" on upiChannel. An entry that fails to parse is
     * skipped, and it is removed along with the rest when the key is cleared. Returns an empty
     * list when nothing is queued or when reading preferences throws.
     */
    public final ArrayList drainPendingUpiPayments() {
        ArrayList drained = new ArrayList();
        try {
            SharedPreferences prefs = getSharedPreferences("khatacopilot_payments", Context.MODE_PRIVATE);
            Set<String> pending = prefs.getStringSet("pending_upi_json", null);
            if (pending != null && !pending.isEmpty()) {
                for (String jsonStr : pending) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        Map evt = new LinkedHashMap();
                        Iterator keys = jsonObj.keys();
                        while (keys.hasNext()) {
                            String k = (String) keys.next();
                            evt.put(k, jsonObj.get(k));
                        }
                        drained.add(evt);

                        MethodChannel ch = upiChannel;
                        if (ch != null) {
                            ch.invokeMethod("onUpiPayment", evt);
                        }
                    } catch (Exception ignored) {}
                }
                // Runs after the loop whether or not individual entries failed, so each stored
                // entry is handed over at most once.
                prefs.edit().remove("pending_upi_json").apply();
            }
        } catch (Exception ignored) {}
        return drained;
    }

    public static final int defaultFlags = 0;

    /**
     * Returns an empty list when no adapter is found through BluetoothManager or the default
     * adapter, or when Bluetooth is off. Every bonded device is listed, not only printers, and the
     * name falls back to "POS Printer" when it is null or getName throws SecurityException.
     */
    public final List getPairedPrinters() {
        BluetoothManager btManager = null;
        Object sysService = getSystemService(Context.BLUETOOTH_SERVICE);
        if (sysService instanceof BluetoothManager) {
            btManager = (BluetoothManager) sysService;
        }

        BluetoothAdapter adapter = btManager != null ? btManager.getAdapter() : null;
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null) return EmptyList.INSTANCE;
        if (!adapter.isEnabled()) return EmptyList.INSTANCE;

        Set bondedDevices = adapter.getBondedDevices();
        Set devices = bondedDevices != null ? bondedDevices : EmptySet.INSTANCE;

        List results = new ArrayList();
        for (Object obj : devices) {
            BluetoothDevice device = (BluetoothDevice) obj;
            String name = "POS Printer";
            try {
                String n = device.getName();
                name = n != null ? n : "POS Printer";
            } catch (SecurityException ignored) {}

            String address = device.getAddress();

            Map resMap = MapsKt.mapOf(
                    new Pair<>("name", name),
                    new Pair<>("address", address)
            );
            results.add(resMap);
        }
        return results;
    }

}
