// Stand-in for the Weex / uni-app host: the base of the modules that a page can release.
package com.taobao.weex;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXSDKEngine {

    public abstract static class DestroyableModule extends UniModule {
        /** Set by the host when it creates the module. */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
