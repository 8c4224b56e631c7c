package io.dcloud.feature.payment.weixin;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's WeChat pay feature, which is not rebuilt: a plain Activity that
 * pays nothing.
 */
public class AbsWXPayCallbackActivity extends Activity {
}
