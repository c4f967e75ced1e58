/*
 * Thin wrappers over String.contains and String.replace; contains first turns its text into a
 * String.
 */
package text;

public final class StringUtils {
    public static boolean contains(CharSequence text, CharSequence part) {
        return text.toString().contains(part);
    }

    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
