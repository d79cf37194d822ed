// Stand-in for AppsFlyer (an ad-attribution service, whose SDK can't load here): hears the link the app was
// opened by.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
