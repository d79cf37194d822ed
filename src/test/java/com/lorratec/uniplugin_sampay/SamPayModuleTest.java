/*
 * Tests SamPayModule against the Samsung IAP stub, where IapHelper.answerPaymentForTest sets the
 * next payment's status code and a boolean flag. Each buy builds a fresh Activity and module,
 * starts a purchase, calls dismiss and expects exactly one answer. Code 1 gives "cancel", code 0
 * gives "success" with either flag, and -1003 gives "have".
 */
package com.lorratec.uniplugin_sampay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.lorratec.uniplugins.PluginHost;
import com.lorratec.uniplugins.RecordingCallback;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamPayModuleTest {

    private String buy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SamPayModule module = PluginHost.host(new SamPayModule(), new WXSDKInstance(activity));
        RecordingCallback callback = new RecordingCallback();
        module.initNeigou(JSONObject.parseObject("{\"subIDS\":[\"a\",\"b\"],\"skuId\":\"a\",\"type\":\"INAPP\"}"), callback);
        // dismiss runs after the purchase is started, and still only one answer may reach the
        // callback.
        module.dismiss();
        assertEquals(1, callback.heard.size());
        return callback.last().getString("buyResult");
    }

    @Test
    public void answersCancelOnTheStoresUnpaidAnswer() {
        IapHelper.answerPaymentForTest(1, true);
        assertEquals("cancel", buy());
    }

    @Test
    public void consumesPaidConsumablesAndTellsOwnedItems() {
        IapHelper.answerPaymentForTest(0, true);
        assertEquals("success", buy());
        IapHelper.answerPaymentForTest(0, false);
        assertEquals("success", buy());
        IapHelper.answerPaymentForTest(-1003, true);
        assertEquals("have", buy());
    }
}
