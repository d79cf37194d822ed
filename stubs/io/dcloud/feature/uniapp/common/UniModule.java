// Stand-in for the uni-app host: the base of a module that a page's JavaScript calls.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    /** Set by the host when it creates the module. */
    public WXSDKInstance mUniSDKInstance;

    /** The host forwards the Activity's results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
