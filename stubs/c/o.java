// Stand-in: Kotlin's `to` under the short name the code uses; hands on to kotlin-stdlib.
package c;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class o {
    private o() {
    }

    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
