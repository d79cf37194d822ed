/*
 * Tests gpfirebaseModule. With an Activity, initFirebase and sendEvent answer "success", and the
 * Firebase stub logs the event under tag FA with each typed parameter. Hosted on the Application
 * instead, initFirebase answers "fail".
 */
package com.lorratec.uniplugin_firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.lorratec.uniplugins.PluginHost;
import com.lorratec.uniplugins.RecordingCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class gpfirebaseModuleTest {

    @Test
    public void logsTheEventWithItsTypedParameters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gpfirebaseModule module = PluginHost.host(new gpfirebaseModule(), new WXSDKInstance(activity));
        RecordingCallback init = new RecordingCallback();
        RecordingCallback send = new RecordingCallback();

        module.initFirebase(new JSONObject(), init);
        // Each option gives a type, a parameter name under "para" and a value, and the test
        // expects the string, long and double entries all to reach the logged event.
        module.sendEvent(JSONObject.parseObject("{\"eventName\":\"level_up\",\"option\":["
                + "{\"type\":\"string\",\"para\":\"hero\",\"value\":\"ann\"},"
                + "{\"type\":\"long\",\"para\":\"level\",\"value\":7},"
                + "{\"type\":\"double\",\"para\":\"score\",\"value\":2.5}]}"), send);

        assertEquals("success", init.last().getString("result"));
        assertEquals("success", send.last().getString("result"));
        // The stub writes one FA line per event, so index 0 is this only event.
        String logged = ShadowLog.getLogsForTag("FA").get(0).msg;
        // The logged line is the failure message, so a mismatch shows what was actually logged.
        assertTrue(logged, logged.contains("level_up") && logged.contains("hero=ann")
                && logged.contains("level=7") && logged.contains("score=2.5"));
    }

    @Test
    public void initFailsWithoutAnActivity() {
        // The instance gets the Application context, which is not an Activity.
        gpfirebaseModule module = PluginHost.host(new gpfirebaseModule(), new WXSDKInstance(RuntimeEnvironment.getApplication()));
        RecordingCallback init = new RecordingCallback();
        module.initFirebase(new JSONObject(), init);
        assertEquals("fail", init.last().getString("result"));
    }
}
