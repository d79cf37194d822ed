// Stand-in for the uni-app host: a JavaScript callback; invoke() answers once, invokeAndKeepAlive()
// leaves it open for more.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
