// Stand-in for Samsung IAP (a billing service, not rebuilt; it answers unpaid): a paid purchase.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String purchaseId;
    private final String passThroughParam;
    private final boolean consumable;

    public PurchaseVo(String purchaseId, String passThroughParam, boolean consumable) {
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
        this.consumable = consumable;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public boolean getIsConsumable() {
        return consumable;
    }
}
