/*
 * Bridges a uni-app JavaScript layer to the AppsFlyer SDK. JS calls can register callbacks, start
 * the SDK, set a customer user ID, log events and report app-open attribution for a URL. The SDK
 * listeners built by registerConversionListener and registerDeepLinkListener turn their results
 * into JSON with code, status, type and data through handleSuccess and handleError. sendEvent then
 * picks a stored callback by that type string and fires it with invokeAndKeepAlive, so one
 * callback can receive many events. Callbacks must be registered before the SDK produces events,
 * because sendEvent silently skips any event whose callback field is still null.
 */
package com.jallavel.snplugin.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.net.URI;
import java.util.Map;

public class AppsFlyerModule extends UniModule {
    /**
     * Set only inside initSdk when onInstallConversionDataListener is true; receives the
     * onInstallConversionDataLoaded and onInstallConversionFailure events.
     */
    private UniJSCallback mConversionListener = null;
    /**
     * Receives the onAppOpenAttribution and onAttributionFailure events; set by
     * onAppOpenAttribution.
     */
    private UniJSCallback mAttributionDataListener = null;
    /**
     * Receives onDeepLinking events; set by registerDeepLink.
     */
    private UniJSCallback mDeepLinkListener = null;
    private UniJSCallback mInviteListener = null;
    private Uri intentURI = null;

    @UniJSMethod
    public void onAppOpenAttribution(final com.alibaba.fastjson.JSONObject data, final UniJSCallback mAttributionDataListener) {
        // Only the first callback is kept, so a later call with a different callback is ignored
        // and cannot replace it.
        if (this.mAttributionDataListener == null) {
            this.mAttributionDataListener = mAttributionDataListener;
        }
    }

    @UniJSMethod
    public void registerDeepLink(com.alibaba.fastjson.JSONObject data, final UniJSCallback mDeepLinkListener) {
        // The first registration wins, as in onAppOpenAttribution; later callbacks are ignored.
        if (this.mDeepLinkListener == null) {
            this.mDeepLinkListener = mDeepLinkListener;
        }
    }

    @UniJSMethod
    public void setCustomerUserId(String CUID, UniJSCallback callbackContext) {
        // Code 0 is reported right after the call returns, so the reply does not depend on any
        // answer from the SDK.
        AppsFlyerLib.getInstance().setCustomerUserId(CUID);
        callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
            put("code", 0);
            put("msg", "Success");
        }});
    }

    @UniJSMethod
    public void performOnAppAttribution(com.alibaba.fastjson.JSONObject data, final UniJSCallback callbackContext) {
        // A missing url gives null here, and URI.create then throws; that lands in the catch and
        // is reported as code -1.
        String urlString = data.getString("url");
        URI uri = null;
        try {
            // URI.create throws IllegalArgumentException on malformed input, such as a string
            // containing a space, which also ends in the -1 reply.
            uri = URI.create(urlString);
            Context c = mUniSDKInstance.getContext().getApplicationContext();
            AppsFlyerLib.getInstance().performOnAppAttribution(c, uri);
            callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
                put("code", 0);
                put("msg", "Success");
            }});

        } catch (Exception e) {
            final String msg = "Passed string is not a valid URI";
            callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
                put("code", -1);
                put("msg", msg);
            }});
        }
    }


    @UniJSMethod
    public void initSdk(JSONObject data, final UniJSCallback callbackContext) {
        // The cast requires the uni-app context to be an Activity, because start below needs one.
        Activity context = (Activity) mUniSDKInstance.getContext();
        AppsFlyerProperties.getInstance().set("launchProtectEnabled", false);
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        final String devKey = data.getString("devKey");
        // getBooleanValue yields false when the key is absent, so the conversion, deep-link and
        // debug features are each opt-in.
        final boolean isAttrListener = data.getBooleanValue("onInstallConversionDataListener");

        final String msg;
        // A key of only whitespace counts as empty. The method returns before any SDK setting is
        // changed.
        if (devKey == null || devKey.trim().equals("")) {
            msg = "No 'devKey' found or its empty";
            callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
                put("code", -1);
                put("msg", msg);
            }});
            return;
        }
        boolean useTestDevKey = data.getBooleanValue("isDebug");

        // These setters run only when the key is present, so omitted keys leave the SDK's defaults
        // untouched.
        if (data.containsKey("collectAndroidID")) {
            AppsFlyerLib.getInstance().setCollectAndroidID(data.getBoolean("collectAndroidID"));
        }
        if (data.containsKey("collectIMEI")) {
            AppsFlyerLib.getInstance().setCollectIMEI(data.getBoolean("collectIMEI"));
        }

        boolean isUdListener = data.getBooleanValue("onDeepLinkListener");
        // The subscription happens ahead of init and start, so the listener is already attached
        // when start runs.
        if (isUdListener) {
            instance.subscribeForDeepLink(registerDeepLinkListener());
        }

        // isDebug only turns on SDK debug logging and the log line below; the same devKey is used
        // either way.
        instance.setDebugLog(useTestDevKey);
        AppsFlyerConversionListener appsFlyerConversionListener = null;
        if (useTestDevKey) {
            Log.d("AppsFlyer", "Starting Tracking");
        }
        if (isAttrListener) {
            // The initSdk callback itself becomes the conversion callback, so it gets the
            // immediate code-0 reply and later conversion events as well.
            if (mConversionListener == null) {
                mConversionListener = callbackContext;
            }
            appsFlyerConversionListener = registerConversionListener(instance);
        }

        // When conversion data was not requested, the listener stays null and no conversion events
        // reach sendEvent.
        instance.init(devKey, appsFlyerConversionListener, mUniSDKInstance.getContext());
        instance.start(context, devKey);

        callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
            put("code", 0);
            put("msg", "Success");
        }});
    }

    @UniJSMethod
    public void logEvent(com.alibaba.fastjson.JSONObject data, final UniJSCallback callbackContext) {
        String eventName = data.getString("eventName");
        com.alibaba.fastjson.JSONObject eventValues = null;
        // eventValues is optional; without it, null is passed to the SDK as the event's values.
        if (data.containsKey("eventValues")) {
            eventValues = data.getJSONObject("eventValues");
        }
        // An empty or blank name is answered with -1 without calling the SDK.
        if (eventName == null || eventName.trim().length() == 0) {
            String msg = "No 'eventName' found or its empty";
            callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
                put("code", -1);
                put("msg", msg);
            }});
        } else {

            Context c = mUniSDKInstance.getContext().getApplicationContext();
            // The reply comes later from the SDK's request listener: success sends only code 0,
            // and failure forwards the SDK's own error code and message.
            AppsFlyerLib.getInstance().logEvent(c, eventName, eventValues,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
                                put("code", 0);
                            }});
                        }

                        @Override
                        public void onError(final int i, final String s) {
                            callbackContext.invoke(new com.alibaba.fastjson.JSONObject() {{
                                put("code", i);
                                put("msg", s);
                            }});

                        }
                    });

        }
    }


    /**
     * Each callback maps one SDK outcome to a type string that sendEvent routes on, so these
     * strings must stay in step with the checks there.
     */
    private AppsFlyerConversionListener registerConversionListener(final AppsFlyerLib instance) {
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(final Map<String, Object> conversionData) {
                // The conversion map is wrapped as a JSON object directly and passed as the
                // conversion argument, which handleSuccess prefers.
                handleSuccess("onInstallConversionDataLoaded", new com.alibaba.fastjson.JSONObject(conversionData), null);
            }

            @Override
            public void onConversionDataFail(final String error) {
                handleError("onInstallConversionFailure", error);
            }

            @Override
            public void onAppOpenAttribution(final Map<String, String> attributionData) {
                // The string-valued attribution map is copied entry by entry into a new JSON
                // object and sent as the attribution argument.
                handleSuccess("onAppOpenAttribution", null, new com.alibaba.fastjson.JSONObject() {{
                    for (String attrName : attributionData.keySet()) {
                        put(attrName, attributionData.get(attrName));
                    }
                }});
            }

            @Override
            public void onAttributionFailure(final String error) {
                handleError("onAttributionFailure", error);
            }
        };
    }

    private DeepLinkListener registerDeepLinkListener() {
        return new DeepLinkListener() {
            // deepLinkStatus carries the SDK's status. code and status depend only on whether an
            // error object is present, and data holds the error text, the deep link's text, or
            // null.
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                try {
                    DeepLinkResult.Error error = deepLinkResult.getError();
                    com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();

                    data.put("deepLinkStatus", deepLinkResult.getStatus());
                    data.put("type", "onDeepLinking");

                    if (error != null) {
                        data.put("code", -1);
                        data.put("status", "failure");
                        data.put("data", error.toString());
                    } else {
                        data.put("code", 0);
                        data.put("status", "success");
                        data.put("data", deepLinkResult.getDeepLink() == null ? null : deepLinkResult.getDeepLink().toString());
                    }
                    sendEvent(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private void handleError(final String type, final String error) {

        final String status = "failure";
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();

        data.put("code", -1);
        data.put("status", status);
        data.put("type", type);
        data.put("data", error);
        sendEvent(data);
    }

    private void handleSuccess(final String type, com.alibaba.fastjson.JSONObject conversionDataJson, com.alibaba.fastjson.JSONObject attributionDataJson) {
        final String status = "success";
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();

        data.put("code", 0);
        data.put("status", status);
        data.put("type", type);
        // When both arguments are non-null, the conversion data wins; each caller passes exactly
        // one of them.
        data.put("data", conversionDataJson == null ? attributionDataJson : conversionDataJson);

        sendEvent(data);
    }


    private void sendEvent(final com.alibaba.fastjson.JSONObject params) {
        // Routing: attribution types go to the attribution callback, install-conversion types to
        // the conversion callback, and onDeepLinking to the deep-link callback. Any other type is
        // dropped.
        if ((params.getString("type").equals("onAttributionFailure") || params.getString("type").equals("onAppOpenAttribution"))) {
            if (mAttributionDataListener != null) {
                mAttributionDataListener.invokeAndKeepAlive(new com.alibaba.fastjson.JSONObject() {{
                    // The outer code is 0 even for failures, so JS must read data.code and
                    // data.status. For example, onConversionDataFail("x") delivers {code:0,
                    // data:{code:-1, status:"failure", type:"onInstallConversionFailure",
                    // data:"x"}}.
                    put("code", 0);
                    put("data", params);
                }});
            }
        } else if (params.getString("type").equals("onInstallConversionDataLoaded") || params.getString("type").equals("onInstallConversionFailure")) {
            if (mConversionListener != null) {
                mConversionListener.invokeAndKeepAlive(new com.alibaba.fastjson.JSONObject() {{
                    put("code", 0);
                    put("data", params);
                }});
            }
        } else if (params.getString("type").equals("onDeepLinking")) {
            if (mDeepLinkListener != null) {
                mDeepLinkListener.invokeAndKeepAlive(new com.alibaba.fastjson.JSONObject() {{
                    put("code", 0);
                    put("data", params);
                }});
            }
        }
    }

}
