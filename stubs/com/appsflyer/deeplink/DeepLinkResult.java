// Stand-in for AppsFlyer (an ad-attribution service, whose SDK can't load here): the link the app was opened
// by, or the error saying there was none.
package com.appsflyer.deeplink;

import android.net.Uri;

public class DeepLinkResult {
    public enum Status {
        FOUND, NOT_FOUND
    }

    public enum Error {
        NO_DEEP_LINK
    }

    private final Uri deepLink;

    public DeepLinkResult(Uri deepLink) {
        this.deepLink = deepLink;
    }

    public Uri getDeepLink() {
        return deepLink;
    }

    public Error getError() {
        return deepLink == null ? Error.NO_DEEP_LINK : null;
    }

    public Status getStatus() {
        return deepLink == null ? Status.NOT_FOUND : Status.FOUND;
    }
}
