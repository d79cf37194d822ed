// Stand-in for AppsFlyer (an ad-attribution service, whose SDK can't load here): the SDK. Started, it tells the
// conversion listener whether this launch came by a link (with the link's query parameters) and
// the deep-link listener which link that was; events are written to the Android log (tag AppsFlyer).
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final int NOT_STARTED = 41;

    private String devKey;
    private String customerUserId;
    private boolean collectAndroidID = true;
    private boolean collectIMEI;
    private boolean debugLog;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setCollectAndroidID(boolean collectAndroidID) {
        this.collectAndroidID = collectAndroidID;
    }

    public void setCollectIMEI(boolean collectIMEI) {
        this.collectIMEI = collectIMEI;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void subscribeForDeepLink(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    /**
     * The stub calls the listeners at once, on the calling thread, with data built only from the
     * launch Intent. The real SDK gets conversion data and deep links from AppsFlyer's servers,
     * later.
     */
    public void start(Context context, String devKey) {
        started = true;
        Uri link = context instanceof Activity ? ((Activity) context).getIntent().getData() : null;
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", link == null ? "Organic" : "Non-organic");
            putQueryParameters(link, conversionData);
            conversionListener.onConversionDataSuccess(conversionData);
        }
        if (deepLinkListener != null) {
            deepLinkListener.onDeepLinking(new DeepLinkResult(link));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        if (!started) {
            listener.onError(NOT_STARTED, "the SDK is not started");
            return;
        }
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
        listener.onSuccess();
    }

    /**
     * The stub hands the link and its query parameters straight to onAppOpenAttribution, and an
     * argument of null would throw here.
     */
    public void performOnAppAttribution(Context context, URI link) {
        if (conversionListener != null) {
            Map<String, String> attributionData = new HashMap<>();
            attributionData.put("link", link.toString());
            putQueryParameters(Uri.parse(link.toString()), attributionData);
            conversionListener.onAppOpenAttribution(attributionData);
        }
    }

    private static void putQueryParameters(Uri link, Map<String, ? super String> into) {
        if (link != null && link.isHierarchical()) {
            for (String name : link.getQueryParameterNames()) {
                into.put(name, link.getQueryParameter(name));
            }
        }
    }
}
