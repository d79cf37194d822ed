// Stand-in for Samsung IAP (a billing service, not rebuilt; it answers unpaid): the store. A payment answers
// "cancelled" (error code 1) unless a test's own call set another answer.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class IapHelper {
    private static final int PAYMENT_CANCELED = 1;
    private static final int NOT_CONSUMABLE = 1;

    // The store's state, the same for every helper of the app.
    private static int paymentAnswer = PAYMENT_CANCELED;
    private static boolean consumable;
    private static int purchases;
    private static final Set<String> soldNotConsumed = new HashSet<>();

    /** For a test's own use only: a payment's error code from now on (0 is paid) and whether what it sells is consumable. */
    public static void answerPaymentForTest(int errorCode, boolean consumableItem) {
        paymentAnswer = errorCode;
        consumable = consumableItem;
    }

    public static IapHelper getInstance(Context context) {
        // A fresh helper each call, unlike Samsung IAP's single instance.
        return new IapHelper();
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        // Any id, known or not, yields a product here; Samsung IAP lists only registered items.
        for (String id : productIds.split(",")) {
            products.add(new ProductVo(id.trim()));
        }
        listener.onGetProducts(new ErrorVo(0), products);
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        PurchaseVo purchase = null;
        if (paymentAnswer == 0) {
            purchase = new PurchaseVo(itemId + "-" + ++purchases, passThroughParam, consumable);
            soldNotConsumed.add(purchase.getPurchaseId());
        }
        listener.onPayment(new ErrorVo(paymentAnswer), purchase);
    }

    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            consumed.add(new ConsumeVo(soldNotConsumed.remove(id.trim()) ? 0 : NOT_CONSUMABLE));
        }
        listener.onConsumePurchasedItems(new ErrorVo(0), consumed);
    }

    public void dispose() {
    }
}
