// Stand-in for the QQ wallet pay service (not served by any registry): a reply.
package com.tencent.a.a.b.a;

public class b_2 {
    /** The reply's result code: 0 is success. */
    public int c;
}
