/*
 * Tests HwPayModule against the Huawei IAP stub, where IapClient.answerForTest sets the status,
 * purchase data and signature the payment screen hands back. The buy helper starts a purchase and
 * takes the activity started for result from the shadow Activity. It feeds that screen's request
 * code and Intent back through onActivityResult and expects exactly one answer. The tests cover
 * the price list, cancel, signature checks against a fresh RSA key pair, paid and owned purchases,
 * and a canceled result.
 */
package com.lorratec.uniplugin_hwpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.lorratec.uniplugins.PluginHost;
import com.lorratec.uniplugins.RecordingCallback;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HwPayModuleTest {
    /**
     * Purchase data that the tests sign with the test key, so the module can check it against
     * publicKey.
     */
    private static final String PURCHASE = "{\"productId\":\"coin_60\",\"purchaseToken\":\"t-1\"}";
    /**
     * JUnit makes a new test object for each test, so each test gets its own Activity, hosted
     * module and key pair.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final HwPayModule module = PluginHost.host(new HwPayModule(), new WXSDKInstance(activity));
    private final KeyPair keys = keyPair();
    /**
     * The public key is passed as "key", Base64 of its standard encoded form.
     */
    private final String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // Checked exceptions are wrapped in AssertionError so that the field initializer
            // needing this method throws nothing checked.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String sign(String content, PrivateKey key) throws Exception {
        // SHA256withRSA over the UTF-8 bytes, Base64-encoded: the form doCheck is expected to
        // verify.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Buys coin_60 as the page does, and hands the payment screen's result back as the host does. */
    private String buy(String type) {
        RecordingCallback callback = new RecordingCallback();
        module.initNeigou(JSONObject.parseObject("{\"subIDS\":[\"coin_60\"],\"skuId\":\"coin_60\"}")
                .fluentPut("type", type).fluentPut("key", publicKey), callback);
        // If the module started no screen, this is null and the next line throws, failing the
        // test.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        module.onActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent);
        assertEquals(1, callback.heard.size());
        return callback.last().getString("buyResult");
    }

    @Test
    public void listsPricesBuysUnpaidAndChecksSignatures() throws Exception {
        RecordingCallback prices = new RecordingCallback();
        module.getSKUDrtail(JSONObject.parseObject("{\"subIDS\":[\"coin_300\",\"gems\"],\"type\":\"INAPP\"}"), prices);
        // Two ids are asked for and the test expects a list holding one price string.
        assertEquals(List.of("US$4.99"), prices.last().get("buyResult"));

        IapClient.answerForTest(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        // A cancel status with no data is expected to map to "cancel".
        assertEquals("cancel", buy("INAPP"));

        String signature = sign("content", keys.getPrivate());
        assertTrue(module.doCheck("content", signature, publicKey));
        // Changing one character of the content makes the same signature fail.
        assertFalse(module.doCheck("c0ntent", signature, publicKey));
    }

    @Test
    public void deliversPaidAndOwnedPurchasesSignedByTheKey() throws Exception {
        String signature = sign(PURCHASE, keys.getPrivate());
        IapClient.answerForTest(OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, signature);
        assertEquals("success", buy("INAPP"));
        // Data signed by a different key is expected to give "fail" even with a success status.
        IapClient.answerForTest(OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, sign(PURCHASE, keyPair().getPrivate()));
        assertEquals("fail", buy("INAPP"));
        IapClient.answerForTest(OrderStatusCode.ORDER_STATE_SUCCESS, PURCHASE, signature);
        assertEquals("success", buy("SUBS"));
        // A subscription is not consumed: its purchase is still the account's.
        Iap.getIapClient(activity).obtainOwnedPurchases(new OwnedPurchasesReq())
                .addOnSuccessListener(owned -> assertEquals(1, owned.getInAppPurchaseDataList().size()));
        // With an owned status, a subscription answers "have". No new answer is set before the
        // INAPP buy that follows, yet that buy is expected to give "success".
        IapClient.answerForTest(OrderStatusCode.ORDER_PRODUCT_OWNED, PURCHASE, signature);
        assertEquals("have", buy("SUBS"));
        assertEquals("success", buy("INAPP"));

        RecordingCallback callback = new RecordingCallback();
        module.initNeigou(JSONObject.parseObject("{\"subIDS\":[],\"type\":\"INAPP\"}"), callback);
        // No screen is started here: the test hands back a canceled result with no Intent under
        // request code 6666 and expects "fail".
        module.onActivityResult(6666, Activity.RESULT_CANCELED, null);
        assertEquals("fail", callback.last().getString("buyResult"));
    }
}
