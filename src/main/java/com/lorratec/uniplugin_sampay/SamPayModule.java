/*
 * Connects a Weex page to the Samsung in-app purchase helper. initNeigou stores the callback and
 * the purchase id, binds the helper to the hosting Activity, and requests product details for the
 * joined sku list. When the details arrive, the details listener starts payment for buyId. The
 * payment listener either consumes a consumable purchase, whose listener then reports, or reports
 * directly. Each outcome reaches JS as a "buyResult" string through JsCallBackFuc. destroy, which
 * dismiss also calls, disposes the helper.
 */
package com.lorratec.uniplugin_sampay;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;

public class SamPayModule extends WXSDKEngine.DestroyableModule {

    /**
     * Key under which initNeigou reads the array of sku ids from the options object.
     */
    public String SUBIDS="subIDS";

    public String subItemType="SUBS";

    /**
     * initBilling passes this mode to the helper each time it is created.
     */
    private static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    /**
     * All listeners share this callback, and initNeigou replaces it, so results go to the most
     * recent caller.
     */
    private JSCallback jsCallback;

    public JSONArray skuIDs;

    public String itemType, buyId;

    // 已消耗商品消息传送门！
    private OnConsumePurchasedItemsListener onConsumePurchasedItemsListener = new OnConsumePurchasedItemsListener() {
        @Override
        public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
            // Nothing is reported unless the error code is 0 and a consume list is present.
            if(errorVo != null && errorVo.getErrorCode() == 0 && consumeList != null){
                // The callback is invoked once per consumed item, which works because it is kept
                // alive.
                for(ConsumeVo consume : consumeList){
                    // 状态码 0、3、4 均视为成功
                    if(consume.getStatusCode() == 0 || consume.getStatusCode() == 3 || consume.getStatusCode() == 4){
                        JsCallBackFuc(jsCallback,"success");
                    }else{
                        JsCallBackFuc(jsCallback,"fail");
                    }
                }
            }
        }
    };

    // 支付结果
    private OnPaymentListener onPaymentListener = new OnPaymentListener() {

        @Override
        public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
            if (errorVo != null) {
                if (errorVo.getErrorCode() == 0) {
                    if(purchaseVo != null){
                        String mPassThroughParam = purchaseVo.getPassThroughParam();

                        //消耗型商品先进行消耗
                        if(purchaseVo.getIsConsumable()){
                            String purchaseId = purchaseVo.getPurchaseId();
                            // A consumable reports here only through the consume listener, after
                            // consumption finishes.
                            mIapHelper.consumePurchasedItems(purchaseId, onConsumePurchasedItemsListener);
                        }


                        //如果不是消耗商品
                        if(!purchaseVo.getIsConsumable()){

                            JsCallBackFuc(jsCallback,"success");
                        }
                    }else{
                        JsCallBackFuc(jsCallback,"fail");
                    }
                } else if(errorVo.getErrorCode() == -1003){
                    //已经购买过

                    JsCallBackFuc(jsCallback,"have");


                } else  if(errorVo.getErrorCode() == 1){
                    //用户取消支付
                    JsCallBackFuc(jsCallback,"cancel");
                }else {
                    JsCallBackFuc(jsCallback,"fail");
                }
            }else{
                JsCallBackFuc(jsCallback,"fail");
            }
        }
    };




    private IapHelper mIapHelper = null;

    /**
     * The activity must be set first; initNeigou assigns it right before calling this.
     */
    public void initBilling() {
        // Loads the Samsung IAP helper library object
        mIapHelper = IapHelper.getInstance(activity);

        // Mandatory - sets the operation mode of the helper library initialized above.
        mIapHelper.setOperationMode(IAP_MODE);

    }


    private Activity activity;

    // 取得商品详情后发起支付
    private OnGetProductsDetailsListener onGetProductsDetailsListener = new OnGetProductsDetailsListener() {

        @Override
        public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productVos) {

            if (errorVo != null) {

                if (errorVo.getErrorCode() == 0) {

                    if (productVos != null) {

                        // Payment uses buyId taken from the options, not an id from the returned
                        // products.
                        mIapHelper.startPayment(buyId, "sampay88888888", onPaymentListener);

                    }
                } else {
                    JsCallBackFuc(jsCallback,"fail");
                }
            }else{
                JsCallBackFuc(jsCallback,"fail");
            }

        }

    };



    @JSMethod(uiThread = true)
    public void initNeigou(JSONObject options, JSCallback callback) {

        // The options must hold an array under SUBIDS, because its size is read in the loop below.
        skuIDs=options.getJSONArray(SUBIDS);

        buyId = options.getString("skuId");
        itemType=options.getString("type");

        this.jsCallback = callback;

        // The helper is created only when the context is an Activity; otherwise mIapHelper keeps
        // its earlier value.
        if(mWXSDKInstance.getContext() instanceof Activity) {
            activity = (Activity) mWXSDKInstance.getContext();
            initBilling();
        }

        String strIDs = new String();

        // Joins ids with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c".
        for (int i = 0; i < skuIDs.size(); i++) {
            if (i == skuIDs.size() - 1) {
                strIDs += skuIDs.getString(i);
            } else {
                strIDs += skuIDs.getString(i) + ",";
            }
        }
        mIapHelper.getProductsDetails(strIDs, onGetProductsDetailsListener);

    }


    public void JsCallBackFuc(JSCallback callback, String str){
         JSONObject object = new JSONObject();
         object.put("buyResult",str);

         // Keeping the callback alive lets the flow report more than once, such as once per
         // consumed item.
         callback.invokeAndKeepAlive(object);

    }

    @JSMethod(uiThread = true)
    public void dismiss() {
        this.destroy();
    }

    @Override
    public void destroy() {
        // This guard covers a destroy that comes before initNeigou ever created the helper.
        if(mIapHelper != null) {
            mIapHelper.dispose();

        }

    }


}
