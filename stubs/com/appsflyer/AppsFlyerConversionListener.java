// Stand-in for AppsFlyer (an ad-attribution service, whose SDK can't load here): hears a launch's
// conversion data and the links the app is opened by.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
