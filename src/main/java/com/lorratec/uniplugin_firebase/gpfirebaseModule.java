/*
 * Exposes Firebase Analytics to the Weex JavaScript side. initFirebase binds the module to its
 * host Activity and gets the analytics instance. sendEvent turns a JSON list of typed parameters
 * into a Bundle and logs it under the given event name. sendEvent uses the instance stored by
 * initFirebase, so initFirebase must run first. Both methods report back through JsCallBackFuc as
 * {"result": ...}.
 */
package com.lorratec.uniplugin_firebase;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class gpfirebaseModule extends WXSDKEngine.DestroyableModule {

    private Activity activity;
    /**
     * Set only by initFirebase, and only when the context is an Activity; sendEvent logs through
     * it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private JSCallback initCallback;
    private JSCallback eventCallback;
    /**
     * Matched against each parameter's "type" field in sendEvent; an entry whose type matches none
     * of the three tags is skipped and adds nothing to the Bundle.
     */
    public String STR_string="string";
    public String STR_double="double";
    public String STR_long="long";

    /**
     * 初始化
     */
    @JSMethod(uiThread = false)
    public void initFirebase(JSONObject options, JSCallback callback) {
        this.initCallback = callback;
        // Only an Activity context gets an analytics instance; any other context reports "fail"
        // and leaves the instance unset.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            this.activity = (Activity)mWXSDKInstance.getContext();
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            JsCallBackFuc(initCallback,"success");
        }else {
            JsCallBackFuc(initCallback,"fail");
        }
    }

    /**
     * 发送事件
     */
    @JSMethod(uiThread = false)
    public void sendEvent(JSONObject options, JSCallback callback) {
        this.eventCallback = callback;
        String eventName = options.getString("eventName");
        Bundle bundle = new Bundle();
        // Expected shape is [{"type":"string","para":"level","value":"3"}, ...], and each entry
        // becomes one Bundle key named by its para field.
        JSONArray ja = options.getJSONArray("option");
        if ( ja != null && (!ja.isEmpty()) &&  ja.size() >= -1 && (!"null".equals(ja))) {
            for (int i = 0; i < ja.size(); i ++){
                JSONObject item = ja.getJSONObject(i);
                String type = item.getString("type");
                if (type.equals(STR_string)) {
                    bundle.putString(item.getString("para"),item.getString("value"));
                }else if (type.equals(STR_double)) {
                    bundle.putDouble(item.getString("para"),item.getDouble("value"));
                }else if (type.equals(STR_long)) {
                    bundle.putLong(item.getString("para"),item.getLong("value"));
                }
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
            JsCallBackFuc(eventCallback,"success");
        }else {
            // When the array is missing or empty, the event is logged with no parameters and still
            // reports "success".
            mFirebaseAnalytics.logEvent(eventName, null);
            JsCallBackFuc(eventCallback,"success");
        }
    }

    /**
     * Wraps the result as {"result": result}; invokeAndKeepAlive leaves the callback usable after
     * it fires, unlike a plain invoke.
     */
    public void JsCallBackFuc(JSCallback callback,String result) {
        JSONObject object = new JSONObject();
        object.put("result", result);
        callback.invokeAndKeepAlive(object);
    }


    @JSMethod(uiThread = true)
    public void dismiss() {
        // destroy is empty here, so dismiss releases nothing.
        destroy();
    }
    @Override
    public void destroy() {

    }
}
