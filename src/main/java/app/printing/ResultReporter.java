/*
 * Delivers the outcome of a Bluetooth print to a Flutter result: true on success, otherwise a
 * PRINT_FAILED error. PrintTask posts it to the UI thread so the result is answered there.
 */
package app.printing;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReporter implements Runnable {
    public final String address;
    public final MethodChannel.Result result;
    public final boolean succeeded;

    public ResultReporter(boolean succeeded, MethodChannel.Result result, String address) {
        this.succeeded = succeeded;
        this.result = result;
        this.address = address;
    }

    @Override
    public final void run() {
        if (this.succeeded) {
            this.result.success(Boolean.TRUE);
        } else {
            // The error names the device that could not be reached.
            this.result.error("PRINT_FAILED", "Failed to connect or print to " + this.address, null);
        }
    }
}
