package g2;

import java.util.Objects;

public final class i {
    // Equality that accepts nulls.
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
