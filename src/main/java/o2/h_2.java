package o2;

import text.StringUtils;

public final class h_2 {
    public static boolean c(CharSequence text, CharSequence part) {
        return StringUtils.contains(text, part);
    }
}
