// Stand-in for the QQ wallet pay service (not served by any registry): a pay reply.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    /** The wallet's serial number of the payment. */
    public String serialNumber;

    /** Whether the wallet reports success. */
    public boolean isSuccess() {
        return retCode == 0;
    }

    /** Whether the reply lacks the serial number that confirms it. */
    public boolean isSerialNumberMissing() {
        return serialNumber == null || serialNumber.isEmpty();
    }
}
