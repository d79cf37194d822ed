// Stand-in for Samsung IAP (a billing service, not rebuilt; it answers unpaid): a call's error code, 0 when
// it went well.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;

    public ErrorVo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
