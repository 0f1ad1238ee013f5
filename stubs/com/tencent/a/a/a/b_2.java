// Stand-in for the QQ wallet pay service (not served by any registry): the reply listener.
package com.tencent.a.a.a;

public interface b_2 {
    void a(com.tencent.a.a.b.a.b_2 response);
}
