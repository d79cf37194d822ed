/*
 * Runs in-app purchases for the Weex JavaScript side through the IAP client. initNeigou stores its
 * options in fields, checks the billing environment, queries product info, then opens the payment
 * screen with request code 6666, or the sign-in screen with 8888. onActivityResult takes the
 * payment outcome, and deliverProduct verifies the signature with doCheck and consumes consumable
 * purchases; handleDiaoDan re-fetches owned consumables and passes each through deliverProduct.
 * getSKUDrtail runs the same environment check and query but returns only price strings. Results
 * reach JavaScript as {"buyResult": ...} through callbacks kept in fields, so a new call replaces
 * the callback that earlier listeners would report to.
 */
package com.lorratec.uniplugin_hwpay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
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
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HwPayModule extends WXSDKEngine.DestroyableModule {
    /**
     * Set from the Weex context by initNeigou and getSKUDrtail; used as the host for the
     * resolution screens.
     */
    private Activity activity;
    /**
     * Callback from the latest initNeigou call. Every later purchase result is sent here,
     * including those from onActivityResult, deliverProduct and handleDiaoDan.
     */
    private JSCallback buyCallback;
    private JSCallback priceCallback;
    /**
     * Rebuilt by initBilling on each entry call when the context is an Activity; otherwise it
     * keeps its previous value, which is null before any Activity context has been seen.
     */
    private IapClient mIapHelper;
    private static final String PUBLIC_KEY = "";

    /**
     * The SKU list, purchase target, item type and verification key live in fields because the
     * asynchronous listeners and onActivityResult read them after initNeigou has returned. Each
     * new call overwrites them.
     */
    public JSONArray skuIDs;
    public String SUBIDS = "subIDS";
    public String buyId,itemType,publickey;
    /**
     * itemType is compared with these tags: "SUBS" selects subscription and "INAPP" consumable;
     * any other value, including an empty one, selects non-consumable.
     */
    public String subItemType="SUBS";
    public String inAPPItemType="INAPP";

    /**
     * Must run before any IAP call; both entry methods call it right after setting activity.
     */
    public void initBilling() {
        mIapHelper = Iap.getIapClient(activity);
    }
    @JSMethod(uiThread = true)
    public void initNeigou(JSONObject options, JSCallback callback) {
        this.buyCallback = callback;
        // options carries "subIDS" (product ids to query), "skuId" (the one to buy), "type" (item
        // type tag) and "key" (Base64 public key later passed to doCheck).
        skuIDs=options.getJSONArray(SUBIDS);
        buyId=options.getString("skuId");
        itemType=options.getString("type");
        publickey=options.getString("key");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            this.activity = (Activity)mWXSDKInstance.getContext();
            initBilling();
        }

        // The purchase flow is a chain of environment check, then product info, then purchase
        // intent, and each step starts only inside the success listener of the step before it.
        Task<IsEnvReadyResult> isEnvReadyTask = mIapHelper.isEnvReady();
        isEnvReadyTask.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                List<String> jsonIDs = new ArrayList<String>();
                for (int a = 0 ; a< skuIDs.size();a++){
                    jsonIDs.add(skuIDs.getString(a));
                }
                ProductInfoReq req = new ProductInfoReq();
                if (itemType.equals(subItemType)) {
                    req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
                }else if (itemType.equals(inAPPItemType)) {
                    req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
                }else {
                    req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
                }
                req.setProductIds(jsonIDs);
                Task<ProductInfoResult> task = mIapHelper.obtainProductInfo(req);
                // The product info result itself is not read; its success only gates the purchase
                // request.
                task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        PurchaseIntentReq req = new PurchaseIntentReq();

                        req.setProductId(buyId);
                        if (itemType.equals(subItemType)) {
                            req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
                        }else if (itemType.equals(inAPPItemType)) {
                            req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
                        }else {
                            req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
                        }
                        // Every order carries this same fixed developer payload.
                        req.setDeveloperPayload("hwpay");
                        // 向PMS发起到创建订单请求
                        Task<PurchaseIntentResult> task = mIapHelper.createPurchaseIntent(req);
                        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                            @Override
                            public void onSuccess(PurchaseIntentResult result) {
                                Status status = result.getStatus();
                                // The payment screen opens only when the status has a resolution;
                                // its outcome comes back to onActivityResult under request code
                                // 6666.
                                if (status.hasResolution()) {
                                    // 6666为开发者自定义请求码
                                    try {
                                        status.startResolutionForResult(activity, 6666);
                                    } catch (IntentSender.SendIntentException exp) {
                                    }
                                }

                            }
                        }) .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Any failure to create the order reports "fail" to buyCallback.
                                JsCallBackFuc(buyCallback,null,"fail","str");
                                if (e instanceof IapApiException) {
                                    IapApiException apiException = (IapApiException)e;
                                    Status status = apiException.getStatus();
                                    int returnCode = apiException.getStatusCode();
                                }
                            }

                        });



                    }

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed product query reports "fail" and ends the chain before any
                        // payment screen opens.
                        JsCallBackFuc(buyCallback,null,"fail","str");
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            int returnCode = apiException.getStatusCode();
                        }
                    }
                });


            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Environment failures map as follows: not logged in gives "noLogin" and opens
                // sign-in under 8888 when a resolution exists; an unsupported account region gives
                // "noSupport"; any other API status also gives "noLogin"; a non-API exception
                // gives "fail".
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        JsCallBackFuc(buyCallback,null,"noLogin","str");
                        // 8888为开发者自定义请求码
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, 8888);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        JsCallBackFuc(buyCallback,null,"noSupport","str");
                    }else{
                        JsCallBackFuc(buyCallback,null,"noLogin","str");
                    }
                } else {
                    // 其他外部错误
                    JsCallBackFuc(buyCallback,null,"fail","str");
                }
            }
        });
    }
    @JSMethod(uiThread = false)
    public void getSKUDrtail(JSONObject options, JSCallback callback) {
        this.priceCallback = callback;
        skuIDs=options.getJSONArray(SUBIDS);
        itemType=options.getString("type");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            this.activity = (Activity)mWXSDKInstance.getContext();
            initBilling();
        }

        Task<IsEnvReadyResult> isEnvReadyTask = mIapHelper.isEnvReady();
        isEnvReadyTask.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                List<String> jsonIDs = new ArrayList<String>();
                for (int a = 0 ; a< skuIDs.size();a++){
                    jsonIDs.add(skuIDs.getString(a));
                }
                ProductInfoReq req = new ProductInfoReq();
                // PriceType: 0：消耗型商品;1：非消耗型商品;2:订阅型商品
                if (itemType.equals(subItemType)) {
                    req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
                }else if (itemType.equals(inAPPItemType)) {
                    req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
                }else {
                    req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
                }
                req.setProductIds(jsonIDs);
                // 调用obtainProductInfo接口获取商品信息
                Task<ProductInfoResult> task = mIapHelper.obtainProductInfo(req);
                task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        // 获取商品价格
                        List<ProductInfo> productList = result.getProductInfoList();
                        List<String> priceList = new ArrayList<String>();
                        // One price string is added per returned product, so a result with two
                        // products yields a two-element list.
                        for (int a = 0 ; a < productList.size(); a ++) {
                            priceList.add(productList.get(a).getPrice());
                        }
                        JsCallBackPriceList(priceCallback,priceList);
                    }

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });


            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }
    /**
     * Sends {"buyResult": [prices...]} with invoke rather than invokeAndKeepAlive.
     */
    public void JsCallBackPriceList(JSCallback callback,List<String> priceList) {
        JSONObject object = new JSONObject();
        object.put("buyResult", priceList);
        callback.invoke(object);
    }

    /**
     * When resultType is "option", the buyOrders list is sent as buyResult; any other value sends
     * the status string instead. Every call in this class passes "str", giving for example
     * {"buyResult":"cancel"}.
     */
    public void JsCallBackFuc(JSCallback callback,List<String> buyOrders,String status,String resultType) {
        JSONObject object = new JSONObject();
        if (resultType.equals("option")) {
            object.put("buyResult", buyOrders);
        }else{
            object.put("buyResult", status);
        }
        callback.invoke(object);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6666) {
            // Without an Intent there is no purchase data to parse, so the result is "fail".
            if (data == null) {
                JsCallBackFuc(buyCallback,null,"fail","str");
                return;
            }

            PurchaseResultInfo purchaseResultInfo = mIapHelper.parsePurchaseResultInfoFromIntent(data);
            // A success goes to deliverProduct for signature checking. Already-owned or failed
            // consumables ("INAPP") go to handleDiaoDan to deliver pending purchases, while other
            // types report "have" or "fail". A cancel reports "cancel".
            switch(purchaseResultInfo.getReturnCode()) {
                case OrderStatusCode.ORDER_STATE_SUCCESS:
                    // 支付成功
                    deliverProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                    break;
                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    // 已拥有商品
                    if (itemType.equals(inAPPItemType)) {
                        handleDiaoDan();
                    }else {
                        JsCallBackFuc(buyCallback,null,"have","str");
                    }
                    break;
                case OrderStatusCode.ORDER_STATE_FAILED:
                    if (itemType.equals(inAPPItemType)) {
                        handleDiaoDan();
                    }else{
                        JsCallBackFuc(buyCallback,null,"fail","str");
                    }
                    break;
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    JsCallBackFuc(buyCallback,null,"cancel","str");
                    break;
                default:
                    JsCallBackFuc(buyCallback,null,"fail","str");
                    break;
            }
        }else if (requestCode == 8888) {
            // For the sign-in screen, only a missing Intent is reported; when an Intent is
            // returned, nothing is sent.
            if (data == null) {
                JsCallBackFuc(buyCallback,null,"fail","str");
            }
        }
    }

    @JSMethod(uiThread = true)
    private void deliverProduct(String inAppPurchaseData, String inAppPurchaseDataSignature) {

        boolean checkResult = doCheck(inAppPurchaseData, inAppPurchaseDataSignature, publickey);
        if (checkResult) {
            if (itemType.equals(inAPPItemType)) {
                ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                // If the purchase JSON cannot be parsed, the token stays "" and the consume
                // request is still sent with it.
                String purchaseToken = "";
                try {
                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                    purchaseToken  = inAppPurchaseDataBean.getPurchaseToken();
                }catch(JSONException er) {
                    // JSON解析失败
                }
                req.setPurchaseToken(purchaseToken);
                Task<ConsumeOwnedPurchaseResult> task = mIapHelper.consumeOwnedPurchase(req);
                task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                    @Override
                    public void onSuccess(ConsumeOwnedPurchaseResult result) {
                        // For a consumable, "success" is reported only after the consume call
                        // succeeds.
                        JsCallBackFuc(buyCallback,null,"success","str");

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException)e;
                            Status status = apiException.getStatus();
                            int returnCode = apiException.getStatusCode();
                        }
                        JsCallBackFuc(buyCallback,null,"fail","str");
                    }
                });
            }else {
                //非消耗型或订阅型商品
                JsCallBackFuc(buyCallback,null,"success","str");
            }
        }else{
            JsCallBackFuc(buyCallback,null,"fail","str");
        }
    }

    @JSMethod(uiThread = true)
    private void handleDiaoDan() {

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：消耗型商品；1：非消耗型商品；2：订阅型商品
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Task<OwnedPurchasesResult> task = mIapHelper.obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 只处理单页查询到的已购买信息
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // The data list and the signature list are read at the same index i, so entry
                    // i of each must belong together. Each pair goes through deliverProduct, which
                    // reports once per purchase, and an empty list reports nothing.
                    for (int i = 0; i< result.getInAppPurchaseDataList().size() ; i++) {
                        String inAppPurchaseData  = result.getInAppPurchaseDataList().get(i);
                        String inAppPurchaseDataSignature  = result.getInAppSignature().get(i);
                        deliverProduct(inAppPurchaseData, inAppPurchaseDataSignature);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e){
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException)e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
                JsCallBackFuc(buyCallback,null,"fail","str");
            }
        });

    }

    @JSMethod(uiThread = false)
    public boolean doCheck(String content, String sign, String publicKey) {
        if (publicKey == null) {
            return false;
        }
        if (content == null || sign == null) {
            return false;
        }
        try {
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
            return bverify;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @JSMethod(uiThread = true)
    public void dismiss() {
        // destroy is empty, so fields and stored callbacks stay set after dismiss.
        destroy();
    }
    @Override
    public void destroy() {

    }
}
