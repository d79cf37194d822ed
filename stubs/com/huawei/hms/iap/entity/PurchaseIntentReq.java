// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): asks to buy a product.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    /**
     * Ignored here, so every order gets the preset answer; Huawei IAP buys this product.
     */
    public void setProductId(String productId) {
    }

    public void setPriceType(int priceType) {
    }

    public void setDeveloperPayload(String developerPayload) {
    }
}
