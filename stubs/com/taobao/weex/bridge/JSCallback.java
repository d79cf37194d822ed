// Stand-in for the Weex / uni-app host: a JavaScript callback, the same as uni-app's.
package com.taobao.weex.bridge;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public interface JSCallback extends UniJSCallback {
}
