/*
 * Checks that GpPayModule answers buyResult "fail" for both a purchase (initNeigou) and a restore
 * (queryDiaodan) when the billing service cannot be reached under Robolectric. The main looper is
 * drained first so that answers posted to it arrive before the assertions.
 */
package com.lorratec.uniplugin_gppay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lorratec.uniplugins.PluginHost;
import com.lorratec.uniplugins.RecordingCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpPayModuleTest {

    @Test
    public void answersFailWhenTheBillingServiceIsUnavailable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GpPayModule module = PluginHost.host(new GpPayModule(), new WXSDKInstance(activity));
        RecordingCallback buy = new RecordingCallback();
        RecordingCallback restore = new RecordingCallback();

        // Purchase and restore answer separate callbacks, so each outcome is checked on its own.
        module.initNeigou(JSONObject.parseObject("{\"subIDS\":[\"a\"],\"skuId\":\"a\",\"type\":\"INAPP\"}"), buy);
        module.queryDiaodan(new JSONObject(), restore);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fail", buy.last().getString("buyResult"));
        assertEquals("fail", restore.last().getString("buyResult"));
    }
}
