// Stand-in for Samsung IAP (a billing service, not rebuilt; it answers unpaid): how consuming one purchase
// went, 0 when it was consumed.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final int statusCode;

    public ConsumeVo(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
