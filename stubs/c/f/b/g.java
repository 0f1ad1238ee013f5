// Stand-in: Kotlin's DefaultConstructorMarker under the short name the code uses (never instantiated).
package c.f.b;

public final class g {
    private g() {
    }
}
