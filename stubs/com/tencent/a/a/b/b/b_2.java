// Stand-in for the QQ wallet pay service (not served by any registry): a pay reply.
package com.tencent.a.a.b.b;

public class b_2 extends com.tencent.a.a.b.a.b_2 {
    /** The wallet's serial number of the payment. */
    public String l;

    /** Whether the wallet reports success. */
    public boolean a() {
        return c == 0;
    }

    /** Whether the reply lacks the serial number that confirms it. */
    public boolean c() {
        return l == null || l.isEmpty();
    }
}
