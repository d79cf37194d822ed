// Stand-in for the Weex / uni-app host: a page's instance, holding its Context and carrying the
// events that components fire to whoever plays the JavaScript side.
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class WXSDKInstance {

    public interface OnEventListener {
        void onEvent(WXComponent<?> component, String type, Map<String, Object> params);
    }

    private final Context context;
    private OnEventListener eventListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireEvent(WXComponent<?> component, String type, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onEvent(component, type, params);
        }
    }
}
