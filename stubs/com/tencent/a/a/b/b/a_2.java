// Stand-in for the QQ wallet pay service (not served by any registry): a pay request.
package com.tencent.a.a.b.b;

public class a_2 {
    public String a;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public long k;
    public String l;
    public String m;
    public String n;

    /** Checks that the fields the wallet needs are present. */
    public boolean c() {
        return a != null && !a.isEmpty() && e != null && !e.isEmpty() && i != null && !i.isEmpty()
                && j != null && l != null && n != null && k > 0;
    }
}
