/*
 * Runnable that hands one payment map to Dart by invoking onUpiPayment on the activity's UPI
 * channel; run ignores kind and sends the same call whatever it holds.
 */
package G1;

import in.cytatro.khatacopilot.MainActivity;

import java.util.Map;

public final class b_2 implements Runnable {
    // 6 sends a payment to Dart on the activity's UPI channel.
    public final int kind;
    public final MainActivity activity;
    public final Map payment;

    public b_2(int kind, MainActivity activity, Map payment) {
        this.kind = kind;
        this.activity = activity;
        this.payment = payment;
    }

    @Override
    public final void run() {
        this.activity.upiChannel.invokeMethod("onUpiPayment", this.payment);
    }
}
