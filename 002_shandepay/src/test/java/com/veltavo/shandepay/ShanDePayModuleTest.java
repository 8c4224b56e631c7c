/*
 * Tests the payment module on Robolectric without a real payment app. The app counts as present
 * only after a test installs its package in the shadow package manager. Sends are observed as
 * intents queued on the shadow page, and results are fed back by calling onActivityResult
 * directly. Every answer is appended to answers, so indices follow call order. When the app is
 * present no send answers by itself; the answer comes from the result that follows it.
 */
package com.veltavo.shandepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShanDePayModuleTest {
    /**
     * Installing a PackageInfo under this package is what makes the app present, and every started
     * intent must target this package's .MainActivity.
     */
    private static final String PKGPAY = "com.landicorp.android.ebankpay";
    private Activity page;
    private ShanDePayModule module;
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        new ShanDePayAppProxy().onCreate(page.getApplication());
        module = (ShanDePayModule) UniSDKEngine.createModule("ShanDePay", page);
    }

    private void installPaymentApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKGPAY;
        shadowOf(page.getPackageManager()).installPackage(info);
        // The support check runs with the app installed and its answer is then dropped, so a
        // test's answer indices start at 0.
        module.isSupportShanDePayModule(data -> answers.add((JSONObject) data));
        answers.clear();
    }

    private JSONObject params(String... keyValues) {
        JSONObject params = new JSONObject();
        // Arguments are read as key, value pairs; an odd count throws when the loop reads past the
        // end.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private Intent startedPayment() {
        // Each call consumes the next queued start, so a test calls it once per send, in send
        // order. With nothing queued, the null result fails here.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PKGPAY, intent.getComponent().getPackageName());
        assertEquals(PKGPAY + ".MainActivity", intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void withoutThePaymentAppTheCheckAndEverySendAnswer401() {
        module.isSupportShanDePayModule(data -> answers.add((JSONObject) data));
        module.sendPayAction(params("amount", "1.00"), data -> answers.add((JSONObject) data));
        module.sendCardReturn(params(), data -> answers.add((JSONObject) data));
        module.sendScanCodeReturn(params(), data -> answers.add((JSONObject) data));
        module.sendNextDayReturn(params(), data -> answers.add((JSONObject) data));

        // Index 0 is the check's answer; indices 1 to 4 are the four sends, which answer 401 at
        // once with their own message and start nothing.
        assertEquals(401, answers.get(0).getIntValue("code"));
        assertEquals("不支持杉德电商间联支付功能", answers.get(0).getString("msg"));
        for (JSONObject answer : answers.subList(1, 5)) {
            assertEquals(401, answer.getIntValue("code"));
            assertEquals("此设备不支持此插件", answer.getString("msg"));
        }
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void aSaleStartsThePaymentAppAndItsResultAnswersOnce() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKGPAY;
        shadowOf(page.getPackageManager()).installPackage(info);
        module.isSupportShanDePayModule(data -> answers.add((JSONObject) data));
        assertEquals(200, answers.get(0).getIntValue("code"));

        module.sendPayAction(params("amount", "12.50", "orderno", "NO1"), data -> answers.add((JSONObject) data));
        Intent sale = startedPayment();
        assertEquals("消费", sale.getStringExtra("transName"));
        assertEquals("12.50", sale.getStringExtra("amount"));
        assertEquals("NO1", sale.getStringExtra("orderNo"));

        Intent result = new Intent().putExtra("amount", "12.50").putExtra("traceNo", "000123")
                .putExtra("merchantName", "店");
        // The same result arrives twice but only one answer follows, so the stored callback fires
        // once. An extra absent from the result, such as the card number, comes back as an empty
        // string.
        module.onActivityResult(0, Activity.RESULT_OK, result);
        module.onActivityResult(0, Activity.RESULT_OK, result);

        assertEquals(2, answers.size());
        assertEquals(200, answers.get(1).getIntValue("code"));
        ResultBean bean = (ResultBean) answers.get(1).get("data");
        assertEquals("12.50", bean.getAmount());
        assertEquals("000123", bean.getTraceno());
        assertEquals("店", bean.getMerchantname());
        assertEquals("", bean.getCardno());
    }

    @Test
    public void voidsAndRefundsMapTheirKeysAndSendEmptyForMissingOnes() {
        installPaymentApp();
        // Script keys are renamed for the payment app: orderno to orderNo, oldtrace to oldTrace
        // and oldpaycodeno to oldPayCodeNo. A missing amount or orderNo is sent as an empty
        // string.
        module.sendCardReturn(params("orderno", "NO1", "oldtrace", "77"), data -> answers.add((JSONObject) data));
        Intent cardVoid = startedPayment();
        assertEquals("消费撤销", cardVoid.getStringExtra("transName"));
        assertEquals("NO1", cardVoid.getStringExtra("orderNo"));
        assertEquals("77", cardVoid.getStringExtra("oldTrace"));

        module.sendScanCodeReturn(params("oldpaycodeno", "P9"), data -> answers.add((JSONObject) data));
        Intent scanVoid = startedPayment();
        assertEquals("扫码付消费撤销", scanVoid.getStringExtra("transName"));
        assertEquals("P9", scanVoid.getStringExtra("oldPayCodeNo"));

        module.sendNextDayReturn(params(), data -> answers.add((JSONObject) data));
        Intent refund = startedPayment();
        assertEquals("退货", refund.getStringExtra("transName"));
        assertEquals("", refund.getStringExtra("amount"));

        module.sendPayAction(params("amount", "3"), data -> answers.add((JSONObject) data));
        assertEquals("", startedPayment().getStringExtra("orderNo"));
        assertEquals(0, answers.size());
    }

    @Test
    public void resultsWithoutExtrasOrCancelledAnswerTheLatestCaller() {
        installPaymentApp();
        module.sendPayAction(params("amount", "1"), data -> answers.add((JSONObject) data));
        // A null intent with RESULT_OK still answers 200, but the bean's amount is null rather
        // than empty.
        module.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(200, answers.get(0).getIntValue("code"));
        assertNull(((ResultBean) answers.get(0).get("data")).getAmount());

        module.sendNextDayReturn(params("amount", "1"), data -> answers.add((JSONObject) data));
        // Each send replaces the pending callback, so each cancelled result answers the send just
        // before it. It answers 401 with the reason extra as msg, or with an empty msg when there
        // is no intent.
        module.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "用户取消"));
        module.sendNextDayReturn(params("amount", "1"), data -> answers.add((JSONObject) data));
        module.onActivityResult(0, Activity.RESULT_CANCELED, null);

        assertEquals(401, answers.get(1).getIntValue("code"));
        assertEquals("用户取消", answers.get(1).getString("msg"));
        assertEquals("", answers.get(2).getString("msg"));
    }
}
