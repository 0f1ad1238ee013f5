// Stand-in for the QQ wallet pay service (not served by any registry): a pay request.
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String pubAcc;
    public String pubAccHint;
    public String tokenId;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sigType;
    public String sig;

    /** Checks that the fields the wallet needs are present. */
    public boolean checkParams() {
        return appId != null && !appId.isEmpty() && serialNumber != null && !serialNumber.isEmpty()
                && tokenId != null && !tokenId.isEmpty() && nonce != null && bargainorId != null
                && sig != null && timeStamp > 0;
    }
}
