/*
 * Tests AppsFlyerModule against the AppsFlyer stub, with each module hosted by PluginHost on an
 * Activity built from a chosen launch Intent. The deepLink helper registers the deep-link callback
 * before initSdk, so the listener is in place when the SDK starts and reports the launch link. The
 * tests cover logging an event, setting a user id and attributing a link's query parameters. They
 * also cover refusals of blank input with code -1, and a deep-link status that depends on whether
 * the launch Intent carried data.
 */
package com.jallavel.snplugin.appsflyer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.lorratec.uniplugins.PluginHost;
import com.lorratec.uniplugins.RecordingCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerModuleTest {
    /**
     * The stub copies each query parameter of a link into the attribution data, so c=spring comes
     * back as c with the value spring.
     */
    private static final String LINK = "https://app.example/open?c=spring";

    /**
     * The Intent becomes the Activity's launch Intent, and its data is what the stub's start
     * reports as the deep link (none for ACTION_MAIN).
     */
    private static AppsFlyerModule module(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        return PluginHost.host(new AppsFlyerModule(), new WXSDKInstance(activity));
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    /** Starts the SDK with both listeners and returns what the deep-link listener heard. */
    private static JSONObject deepLink(AppsFlyerModule module) {
        RecordingCallback deepLinks = new RecordingCallback();
        // Registered before initSdk so the deep-link listener is already set when the SDK starts.
        module.registerDeepLink(new JSONObject(), deepLinks);
        RecordingCallback init = new RecordingCallback();
        module.initSdk(json("{\"devKey\":\"k1\",\"onInstallConversionDataListener\":true,\"onDeepLinkListener\":true}"), init);
        assertEquals(0, init.last().getIntValue("code"));
        // The listener's answer carries what it heard under "data", for example status and data.
        return deepLinks.last().getJSONObject("data");
    }

    @Test
    public void startsLogsEventsAndAttributesLinks() {
        AppsFlyerModule module = module(new Intent(Intent.ACTION_MAIN));
        RecordingCallback attributions = new RecordingCallback();
        // The attribution callback is registered before the SDK starts, so the later
        // performOnAppAttribution has somewhere to report.
        module.onAppOpenAttribution(new JSONObject(), attributions);
        deepLink(module);

        RecordingCallback callback = new RecordingCallback();
        // This runs after initSdk, because the stub answers an error to logEvent before start.
        module.logEvent(json("{\"eventName\":\"af_purchase\",\"eventValues\":{\"af_revenue\":9.99}}"), callback);
        assertEquals(0, callback.last().getIntValue("code"));
        module.setCustomerUserId("u-7", callback);
        assertEquals(0, callback.last().getIntValue("code"));
        // The link flows to the stub's onAppOpenAttribution, which answers the attributions
        // callback with type onAppOpenAttribution and the link's query parameters as data.
        module.performOnAppAttribution(new JSONObject().fluentPut("url", LINK), callback);
        assertEquals(0, callback.last().getIntValue("code"));

        JSONObject attribution = attributions.last().getJSONObject("data");
        assertEquals("onAppOpenAttribution", attribution.getString("type"));
        assertEquals("spring", attribution.getJSONObject("data").getString("c"));
    }

    @Test
    public void refusesEmptyInput() {
        AppsFlyerModule module = module(new Intent(Intent.ACTION_MAIN));
        RecordingCallback callback = new RecordingCallback();
        // A devKey of one space is refused like an empty one.
        module.initSdk(json("{\"devKey\":\" \"}"), callback);
        assertEquals("No 'devKey' found or its empty", callback.last().getString("msg"));
        module.logEvent(json("{\"eventName\":\"\"}"), callback);
        assertEquals("No 'eventName' found or its empty", callback.last().getString("msg"));
        // With no "url" key, the module answers that the string is not a valid URI.
        module.performOnAppAttribution(new JSONObject(), callback);
        assertEquals("Passed string is not a valid URI", callback.last().getString("msg"));
        // All three refusals answered the same callback, each with code -1.
        assertEquals(3, callback.heard.stream().filter(result -> result.getIntValue("code") == -1).count());
    }

    @Test
    public void deepLinkListenerHearsTheLinkTheAppWasOpenedBy() {
        // Opened by ACTION_VIEW on LINK, the listener reports status success with the link itself
        // as data.
        JSONObject opened = deepLink(module(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))));
        assertEquals("success", opened.getString("status"));
        assertEquals(LINK, opened.getString("data"));
        // An ACTION_MAIN launch has no data, so the stub finds no deep link and the status is
        // failure.
        assertEquals("failure", deepLink(module(new Intent(Intent.ACTION_MAIN))).getString("status"));
    }
}
