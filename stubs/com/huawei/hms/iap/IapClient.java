// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): the store. Its
// catalogue is coin_60 at US$0.99 and coin_300 at US$4.99. Its payment screen isn't rebuilt: the
// screen's Intent carries the answer, which is "cancelled" unless a test's own call set another.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IapClient {

    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;
    }

    private static final Map<String, String> CATALOGUE = Map.of("coin_60", "US$0.99", "coin_300", "US$4.99");
    private static final String PAYMENT_SCREEN = "com.huawei.hms.iap.action.PAY";

    // The store's state, the same for every client of the app.
    private static int answer = OrderStatusCode.ORDER_STATE_CANCEL;
    private static String answerData;
    private static String answerSignature;
    private static final List<String> ownedData = new ArrayList<>();
    private static final List<String> ownedSignatures = new ArrayList<>();

    /**
     * For a test's own use only: what the payment screen answers from now on. A purchase given with
     * it is the account's (just paid, or owned before), and the account owns nothing else.
     */
    public static void answerForTest(int returnCode, String purchaseData, String signature) {
        answer = returnCode;
        answerData = purchaseData;
        answerSignature = signature;
        ownedData.clear();
        ownedSignatures.clear();
        if (purchaseData != null) {
            ownedData.add(purchaseData);
            ownedSignatures.add(signature);
        }
    }

    /**
     * Always ready here; Huawei IAP fails when no account is signed in or its region is not
     * served.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        for (String id : req.getProductIds()) {
            if (CATALOGUE.containsKey(id)) {
                products.add(new ProductInfo(CATALOGUE.get(id)));
            }
        }
        return new Task<>(new ProductInfoResult(products), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // Always opens the screen here; Huawei IAP refuses with ORDER_PRODUCT_OWNED an order for a
        // product the account already owns.
        Intent paymentScreen = new Intent(PAYMENT_SCREEN)
                .putExtra("returnCode", answer)
                .putExtra("inAppPurchaseData", answerData)
                .putExtra("inAppDataSignature", answerSignature);
        return new Task<>(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, paymentScreen)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return new Task<>(new OwnedPurchasesResult(new ArrayList<>(ownedData), new ArrayList<>(ownedSignatures)), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (new InAppPurchaseData(ownedData.get(i)).getPurchaseToken().equals(req.getPurchaseToken())) {
                    ownedData.remove(i);
                    ownedSignatures.remove(i);
                    return new Task<>(new ConsumeOwnedPurchaseResult(), null);
                }
            } catch (JSONException e) {
                // not a purchase of this token
            }
        }
        return new Task<>(null, new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED, null)));
    }
}
