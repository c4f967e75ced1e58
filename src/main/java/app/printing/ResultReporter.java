package app.printing;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReporter implements Runnable {
    public final String message;
    public final MethodChannel.Result result;
    public final boolean succeeded;

    public ResultReporter(boolean succeeded, MethodChannel.Result result, String message) {
        this.succeeded = succeeded;
        this.result = result;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.succeeded) {
            this.result.success(Boolean.TRUE);
        } else {
            // The message is the printer address, so the error names the device that could not be
            // reached.
            this.result.error("PRINT_FAILED", "Failed to connect or print to " + this.message, (Object) null);
        }
    }
}
