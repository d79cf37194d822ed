// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): a purchase, read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the token is read here; Huawei IAP's class also gives the product id and state.
 */
public class InAppPurchaseData {
    private final String purchaseToken;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        purchaseToken = new JSONObject(purchaseData).optString("purchaseToken");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
