// Stand-in for the QQ wallet pay service (not served by any registry): a reply.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    /** The reply's result code: 0 is success. */
    public int retCode;
}
