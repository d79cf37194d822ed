// Stand-in for the Weex / uni-app host: a component of a page, with the view it shows.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        // Parent and data are dropped here; Weex keeps both.
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Called by the host once, before any method of the page. */
    public void createView() {
        hostView = initComponentHostView(getContext());
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(this, type, params);
    }
}
