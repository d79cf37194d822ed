// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): gives an Activity its client.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
