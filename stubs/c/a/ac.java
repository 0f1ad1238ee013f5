// Stand-in: Kotlin's mapOf under the short name the code uses; hands on to kotlin-stdlib.
package c.a;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ac {
    private ac() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> a(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
