/*
 * Turns notifications posted by a fixed list of payment and SMS apps into payment events.
 * onNotificationPosted joins the title, text and subtext, filters by package and by credit or
 * debit keywords, reads an amount first with a currency-before pattern and then with a
 * currency-after pattern, maps the package to a display name, and picks out a sender name. The
 * resulting map goes to the static paymentListener when one is set; otherwise it is stored as JSON
 * in the "pending_upi_json" set of the "khatacopilot_payments" preferences. MainActivity assigns
 * paymentListener and reads and clears that same set in drainPendingUpiPayments.
 */
package in.cytatro.khatacopilot;

import app.printing.CallbackAdapter;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import kotlin.collections.SetsKt;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.NumberUtils;
import text.StringUtils;

import org.json.JSONObject;

public final class KhataNotificationListenerService extends NotificationListenerService {

    /**
     * Static state written by MainActivity.configureFlutterEngine; while it is null, events are
     * queued in preferences instead.
     */
    public static CallbackAdapter paymentListener;

    /**
     * Matched by exact package name, so a notification passes the check below only when its
     * package appears in this set or in SMS_APP_PACKAGES.
     */
    public static final Set<String> UPI_APP_PACKAGES = SetsKt.setOf(
            "com.phonepe.app.business",
            "com.google.android.apps.nbu.paisa.merchant",
            "net.one97.paytm.merchant",
            "com.paytm.business",
            "com.bharatpe.app",
            "com.pinelabs.merchant",
            "com.mswipe.merchant",
            "com.hdfcbank.smartvyapar",
            "com.icicibank.merchant",
            "com.axisbank.merchant",
            "com.google.android.apps.nbu.paisa.user",
            "com.phonepe.app",
            "net.one97.paytm",
            "in.org.npci.upiapp",
            "com.dreamplug.androidapp",
            "com.sbi.upi",
            "com.freecharge.android",
            "com.amazon.mShop.android.shopping"
    );

    public static final Set<String> SMS_APP_PACKAGES = SetsKt.setOf(
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.android.mms",
            "com.coloros.mms",
            "com.miui.mms"
    );

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) return;
        String pkg = sbn.getPackageName();
        if (pkg == null) return;

        Notification notification = sbn.getNotification();
        if (notification == null) return;

        Bundle extras = notification.extras;
        if (extras == null) return;

        String title = "";
        CharSequence titleCs = extras.getCharSequence("android.title");
        if (titleCs != null) title = titleCs.toString();

        String text = "";
        CharSequence textCs = extras.getCharSequence("android.text");
        if (textCs != null) text = textCs.toString();

        String subText = "";
        CharSequence subTextCs = extras.getCharSequence("android.subText");
        if (subTextCs != null) subText = subTextCs.toString();

        // Missing fields stay as empty strings, so the joined text never contains "null"; a title
        // of "Payment received", no text and a subText of "UPI" give "Payment received  UPI".
        String fullText = title + " " + text + " " + subText;

        boolean isUpiApp = UPI_APP_PACKAGES.contains(pkg);

        boolean isSmsApp = SMS_APP_PACKAGES.contains(pkg);

        if (!isUpiApp && !isSmsApp) return;

        String lowerText = fullText.toLowerCase(Locale.ROOT);
        // Plain substring tests on the lowercased text, so a keyword also matches inside a longer
        // word; Locale.ROOT keeps the lowercasing the same on every device locale.
        boolean hasTransactionKeyword =
                StringUtils.contains(lowerText, "received") ||
                StringUtils.contains(lowerText, "credited") ||
                StringUtils.contains(lowerText, "prapt") ||
                StringUtils.contains(lowerText, "jama") ||
                StringUtils.contains(lowerText, "payment of") ||
                StringUtils.contains(lowerText, "sent you") ||
                StringUtils.contains(lowerText, "paid you") ||
                StringUtils.contains(lowerText, "has paid") ||
                StringUtils.contains(lowerText, "transferred");

        boolean isDebit = StringUtils.contains(lowerText, "debited") ||
                StringUtils.contains(lowerText, "spent") ||
                StringUtils.contains(lowerText, "otp") ||
                StringUtils.contains(lowerText, "declined") ||
                StringUtils.contains(lowerText, "failed");

        // A debit word drops the notification unless "credited" also appears: "Rs 500 credited,
        // OTP not shared" continues, while "Rs 500 debited" returns here.
        if (isDebit && !StringUtils.contains(lowerText, "credited")) return;
        // Without a credit keyword, only the major UPI apps are trusted
        if (!hasTransactionKeyword &&
                !StringUtils.contains(pkg, "paisa") &&
                !StringUtils.contains(pkg, "phonepe") &&
                !StringUtils.contains(pkg, "paytm") &&
                !StringUtils.contains(pkg, "bharatpe")) return;

        double amount = 0.0;

        // Only the first match counts, and it captures the digits after a currency marker: "Rs.
        // 1,250.50 received" captures "1,250.50", which loses its commas to become "1250.50".
        Pattern patternPrefix = Pattern.compile("(?:rs\\.?|inr|₹|payment\\s+of\\s+₹?)\\s*([0-9,]+(?:\\.[0-9]{1,2})?)", Pattern.CASE_INSENSITIVE);
        Matcher matcherPrefix = patternPrefix.matcher(fullText);
        if (matcherPrefix.find()) {
            String matchedAmt = matcherPrefix.group(1);
            if (matchedAmt != null) {
                String cleanAmt = StringUtils.replace(matchedAmt, ",", "");
                Double d = null;
                try {
                    // If this check rejects the string or parsing throws, d stays null and amount
                    // becomes 0.0, which sends control to the fallback pattern below.
                    if (NumberUtils.isNumeric(cleanAmt)) {
                        d = Double.parseDouble(cleanAmt);
                    }
                } catch (NumberFormatException ignored) {}
                amount = d != null ? d : 0.0;
            }
        }

        // Fall back to an amount written before the currency
        if (amount <= 0.0) {
            // Handles text such as "500 rupees received", where no currency marker comes before
            // the number, so the first pattern finds nothing and this one captures "500".
            Pattern patternSuffix = Pattern.compile("([0-9,]+(?:\\.[0-9]{1,2})?)\\s*(?:rs\\.?|inr|₹|rupees)", Pattern.CASE_INSENSITIVE);
            Matcher matcherSuffix = patternSuffix.matcher(fullText);
            if (matcherSuffix.find()) {
                String matchedAmt = matcherSuffix.group(1);
                String cleanAmt = matchedAmt != null ? StringUtils.replace(matchedAmt, ",", "") : "";
                Double d = null;
                try {
                    if (NumberUtils.isNumeric(cleanAmt)) {
                        d = Double.parseDouble(cleanAmt);
                    }
                } catch (NumberFormatException ignored) {}
                amount = d != null ? d : 0.0;
            }
        }

        // With no positive amount from either pattern, no event is produced.
        if (amount <= 0.0) return;

        String appName;
        // Order matters: the business and merchant packages are tested before the plain brand
        // substring, since "com.phonepe.app.business" also contains "phonepe". Every package in
        // SMS_APP_PACKAGES, and any UPI package not named here, ends in the final fallback.
        if (StringUtils.contains(pkg, "phonepe.app.business")) appName = "PhonePe Business";
        else if (StringUtils.contains(pkg, "phonepe")) appName = "PhonePe";
        else if (StringUtils.contains(pkg, "paisa.merchant")) appName = "Google Pay Business";
        else if (StringUtils.contains(pkg, "paisa")) appName = "Google Pay";
        else if (StringUtils.contains(pkg, "paytm.merchant") || StringUtils.contains(pkg, "paytm.business")) appName = "Paytm Business";
        else if (StringUtils.contains(pkg, "paytm")) appName = "Paytm";
        else if (StringUtils.contains(pkg, "bharatpe")) appName = "BharatPe";
        else if (StringUtils.contains(pkg, "upiapp")) appName = "BHIM";
        else if (StringUtils.contains(pkg, "smartvyapar")) appName = "HDFC Vyapar";
        else if (StringUtils.contains(pkg, "pinelabs")) appName = "Pine Labs";
        else appName = "Bank SMS / UPI";

        String senderName = "Customer";
        // Takes only the first keyword match and captures up to 30 letters and spaces, so "from
        // ABC Stores via UPI" yields "ABC Stores via UPI"; a digit or punctuation ends the
        // capture. A capture that contains "account" or "bank" leaves the default "Customer".
        Pattern patternSender = Pattern.compile("\\b(?:from|dwara|se|by|paid by)\\s+([A-Za-z\\s]{2,30})", Pattern.CASE_INSENSITIVE);
        Matcher matcherSender = patternSender.matcher(fullText);
        if (matcherSender.find()) {
            String match = matcherSender.group(1);
            String matchVal = match != null ? match : "Customer";
            String cleanMatch = matchVal.trim();
            String lowerMatch = cleanMatch.toLowerCase(Locale.ROOT);
            if (!StringUtils.contains(lowerMatch, "account") && !StringUtils.contains(lowerMatch, "bank")) {
                senderName = cleanMatch;
            }
        }

        // amount is stored as a Double and timestamp as a Long; rawText prefers the notification
        // body and falls back to the joined text when the body is empty.
        Map<String, Object> paymentEvent = MapsKt.mapOf(
                new Pair<>("amount", amount),
                new Pair<>("appName", appName),
                new Pair<>("senderName", senderName),
                new Pair<>("rawText", text.isEmpty() ? fullText : text),
                new Pair<>("packageName", pkg),
                new Pair<>("timestamp", System.currentTimeMillis())
        );

        // Reading the static field into a local means the null check and the call use the same
        // reference.
        CallbackAdapter listener = paymentListener;
        if (listener != null) {
            listener.invoke(paymentEvent);
        } else {
            // No Flutter side attached: queue the event for MainActivity to drain later
            try {
                SharedPreferences prefs = getSharedPreferences("khatacopilot_payments", Context.MODE_PRIVATE);
                // The set returned by getStringSet is not modified in place; it is copied into a
                // new HashSet, which does not keep insertion order, the event is added, and the
                // copy is written back. Any exception in this block drops the event.
                Set<String> pending = prefs.getStringSet("pending_upi_json", new LinkedHashSet<>());
                if (pending == null) pending = new LinkedHashSet<>();
                Set<String> updated = new HashSet<>(pending);
                updated.add(new JSONObject(paymentEvent).toString());
                prefs.edit().putStringSet("pending_upi_json", updated).apply();
            } catch (Exception ignored) {}
        }
    }

}
