/*
 * Runs Google Play Billing purchases for a Weex/uni-app JS layer. initNeigou stores the SKU list,
 * target SKU, item type and callback, builds a BillingClient and connects. It then queries details
 * for the SKUs as subscriptions or in-app items and launches the purchase flow for the SKU that
 * matches skuId. purchaseUpdatedListener receives the results: it acknowledges subscriptions,
 * consumes other items, and reports every outcome as {buyResult: ...} through JsCallBackFuc.
 * queryDiaodan reconnects and settles earlier purchases of both kinds. jsCallback, itemType and
 * billingClient are shared fields read when the asynchronous listeners fire, so the most recent JS
 * call decides where pending results go.
 */
package com.lorratec.uniplugin_gppay;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

public class GpPayModule extends WXSDKEngine.DestroyableModule {
    /**
     * The key under which initNeigou reads the SKU ID array from the JS object.
     */
    public String SUBIDS = "subIDS";
    public JSONArray skuIDs;
    /**
     * itemType is compared to this value: only "SUBS" means subscription, and every other value is
     * handled as a consumable in-app item.
     */
    public String subItemType = "SUBS";

    public String itemType;
    private JSCallback jsCallback;
    private Activity activity;
    private BillingClient billingClient;
    public String buyId;


    /**
     * If the response is OK but the purchase list is null, none of the response-code branches
     * match, so "fail" is reported.
     */
    private PurchasesUpdatedListener purchaseUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (itemType.equals(subItemType)) {
                        handlePurchase(purchase);
                    } else {
                        handleItemsPurchase(purchase);
                    }

                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                JsCallBackFuc(jsCallback, "cancel");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // "have" goes out first; settling the owned purchases below can then send one or
                // more "success" results on the same callback.
                JsCallBackFuc(jsCallback, "have");
                if (itemType.equals(subItemType)) {
                    querySubsHistory();
                } else {
                    queryInappHistory();
                }
            } else {
                JsCallBackFuc(jsCallback, "fail");
            }
        }
    };
    /**
     * Only success is reported. A failed acknowledgement sends nothing to JS.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                JsCallBackFuc(jsCallback, "success");
            }
        }
    };
    /**
     * As with acknowledgement, only a successful consume reaches JS; failures stay silent.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                JsCallBackFuc(jsCallback, "success");
            }
        }
    };

    private void queryInappHistory() {
        // queryPurchases returns synchronously from the client's cache. Each PURCHASED in-app item
        // is consumed so it can be bought again, and each successful consume sends its own
        // "success", so n items give n callbacks.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        for (int i = 0; i < queryPurchases.getPurchasesList().size(); i++) {
            if (queryPurchases.getPurchasesList().get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(queryPurchases.getPurchasesList().get(i).getPurchaseToken())
                                .build();

                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        }
    }

    private void querySubsHistory() {
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        for (int i = 0; i < queryPurchases.getPurchasesList().size(); i++) {
            // Only subscriptions that are purchased and not yet acknowledged are acknowledged;
            // pending ones are left alone.
            if (!queryPurchases.getPurchasesList().get(i).isAcknowledged() && queryPurchases.getPurchasesList().get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(queryPurchases.getPurchasesList().get(i).getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * A subscription that is already acknowledged produces no callback at all, and states other
     * than PURCHASED or PENDING are ignored.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            JsCallBackFuc(jsCallback, "pending");
        }
    }


    /**
     * Purchased in-app items are consumed rather than acknowledged, which also makes them
     * available to buy again; "success" comes from consumeResponseListener.
     */
    void handleItemsPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            //show pending msg to usr
            JsCallBackFuc(jsCallback, "pending");
        }
    }


    public void initBilling() {
        // A new client is built on each call, wired to the shared purchase listener.
        // enablePendingPurchases is required by Play Billing before build and lets PENDING
        // purchases be delivered.
        billingClient = BillingClient.newBuilder(activity).setListener(purchaseUpdatedListener).enablePendingPurchases().build();
    }


    @JSMethod(uiThread = true)
    public void initNeigou(JSONObject object, JSCallback callback) {
        skuIDs = object.getJSONArray(SUBIDS);
        buyId = object.getString("skuId");
        itemType = object.getString("type");
        jsCallback = callback;
        // A new client is built only for an Activity context; otherwise whatever client was built
        // by an earlier call is used.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mWXSDKInstance.getContext();
            initBilling();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    // Copies the JSON array into the List<String> that SkuDetailsParams expects.
                    for (int i = 0; i < skuIDs.size(); i++) {
                        skuList.add(skuIDs.getString(i));
                    }
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    if (itemType.equals(subItemType)) {
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    } else {
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    }
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails skDetail : skuDetailsList) {
                                    String sku = skDetail.getSku();
                                    // Only the SKU equal to skuId launches the flow; if none
                                    // matches, nothing is reported to JS.
                                    if (buyId.equals(sku)) {

                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skDetail).build();

                                        // The outcome of the flow arrives later through
                                        // purchaseUpdatedListener, not here.
                                        billingClient.launchBillingFlow(activity, flowParams);
                                    }
                                }
                            } else {
                                JsCallBackFuc(jsCallback, "fail");
                            }
                        }
                    });

                } else {
                    JsCallBackFuc(jsCallback, "fail");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is reported as "fail" and no reconnect is attempted.
                JsCallBackFuc(jsCallback, "fail");
            }
        });


    }

    @JSMethod(uiThread = true)
    public void queryDiaodan(JSONObject object, JSCallback callback) {
        jsCallback = callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mWXSDKInstance.getContext();
            initBilling();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Both kinds are settled on one connection: in-app items are consumed and
                    // subscriptions acknowledged, each success sending its own "success".
                    queryInappHistory();

                    querySubsHistory();
                } else {
                    JsCallBackFuc(jsCallback, "fail");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                JsCallBackFuc(jsCallback, "fail");
            }
        });


    }


    public void JsCallBackFuc(JSCallback callback, String buyResult) {
        JSONObject object = new JSONObject();
        object.put("buyResult", buyResult);
        // The callback is kept alive because one purchase can produce several results, for example
        // "have" followed by "success".
        callback.invokeAndKeepAlive(object);
    }


    @Override
    public void destroy() {

    }

    @JSMethod(uiThread = true)
    public void dismiss() {
        destroy();
    }
}
