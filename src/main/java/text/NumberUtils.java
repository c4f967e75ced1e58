package text;

public final class NumberUtils {
    // Digits with an optional decimal part, such as "1500" or "1500.00".
    public static boolean isNumeric(String value) {
        return value.matches("[0-9]+(\\.[0-9]+)?");
    }
}
