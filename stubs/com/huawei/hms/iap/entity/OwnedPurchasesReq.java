// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): asks what the account owns.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    /**
     * Ignored here, so every owned purchase is listed; Huawei IAP lists only this type.
     */
    public void setPriceType(int priceType) {
    }
}
