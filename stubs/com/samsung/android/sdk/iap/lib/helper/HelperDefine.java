// Stand-in for Samsung IAP (a billing service, not rebuilt; it answers unpaid): the helper's settings.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    /**
     * Only production here; Samsung IAP also has test modes.
     */
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION
    }
}
