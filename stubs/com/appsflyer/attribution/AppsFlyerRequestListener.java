// Stand-in for AppsFlyer (an ad-attribution service, whose SDK can't load here): hears whether a request went.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
