// Stand-in: Kotlin's Intrinsics under the short name the code uses; hands on to kotlin-stdlib.
package c.f.b;

import kotlin.jvm.internal.Intrinsics;

public final class j {
    private j() {
    }

    /** checkParameterIsNotNull */
    public static void d(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** areEqual */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
