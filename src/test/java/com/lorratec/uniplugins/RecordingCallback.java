/*
 * Keeps each callback answer, in order, as a JSONObject, so tests can read the newest with last or
 * count the heard list.
 */
package com.lorratec.uniplugins;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** For the tests: a JavaScript callback that keeps what it hears. */
public class RecordingCallback implements JSCallback {
    public final List<JSONObject> heard = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        // A non-object answer makes this cast throw.
        heard.add((JSONObject) JSON.toJSON(data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }

    public JSONObject last() {
        // Throws if nothing was heard yet.
        return heard.get(heard.size() - 1);
    }
}
