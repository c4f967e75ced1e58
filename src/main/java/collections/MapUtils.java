package collections;

import tuples.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    // The pairs' order is kept.
    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Pair<? extends K, ? extends V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
