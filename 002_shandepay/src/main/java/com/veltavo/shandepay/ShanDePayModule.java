/*
 * Bridges uni-app JavaScript calls to an external payment app, the package named by PKGPAY, by
 * starting its MainActivity with a transaction name and string extras, then turning the returned
 * activity result into a JSON callback. isSupportShanDePayModule must be called first: it checks
 * that the package is installed and sets isPay, and while isPay is false every send* method
 * answers code 401 without starting anything. Each send* call stores its callback in jsCallback,
 * and onActivityResult invokes it once, with code 200 and the returned fields or with 401 and a
 * reason, then clears it. Only one request can be pending at a time, because each new call
 * overwrites jsCallback.
 */
package com.veltavo.shandepay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ShanDePayModule extends UniDestroyableModule {

    private final String TAG = getClass().getSimpleName();
    private static final String PKGPAY = "com.landicorp.android.ebankpay";
    /**
     * Set only by isSupportShanDePayModule and false until then, so the send* methods refuse by
     * default.
     */
    private boolean isPay = false;
    /**
     * Callback of the request awaiting a result; null when nothing is pending, so a result
     * arriving without a stored callback is dropped.
     */
    private UniJSCallback jsCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not checked, since every launch here uses 0. Only RESULT_OK and
        // RESULT_CANCELED are handled, and any other result code leaves jsCallback pending.
        switch (resultCode) {
            case Activity.RESULT_OK: // 支付并交易成功
                if (null != jsCallback) {
                    // A null intent or missing extras still produce code 200, with a ResultBean on
                    // which no setter was called.
                    Bundle extras = intent != null ? intent.getExtras() : null;
                    ResultBean resultBean = new ResultBean();
                    if (extras != null) {
                        // Each missing extra becomes an empty string rather than null.
                        resultBean.setAmount(extras.getString("amount", ""));
                        resultBean.setBatchno(extras.getString("batchNo", ""));
                        resultBean.setCardno(extras.getString("cardNo", ""));
                        resultBean.setDate(extras.getString("date", ""));
                        resultBean.setIssue(extras.getString("issue", ""));
                        resultBean.setMarketcardinfo(extras.getString("marketCardInfo", ""));
                        resultBean.setMerchantid(extras.getString("merchantId", ""));
                        resultBean.setMerchantname(extras.getString("merchantName", ""));
                        resultBean.setOldreferenceno(extras.getString("oldReferenceNo", ""));
                        resultBean.setOldtrace(extras.getString("oldTrace", ""));
                        resultBean.setPaycodeno(extras.getString("payCodeNo", ""));
                        resultBean.setReferenceno(extras.getString("referenceNo", ""));
                        resultBean.setTerminalid(extras.getString("terminalId", ""));
                        resultBean.setTime(extras.getString("time", ""));
                        resultBean.setTraceno(extras.getString("traceNo", ""));
                        resultBean.setType(extras.getString("type", ""));
                    }
                    JSONObject object = new JSONObject();
                    object.put("data", resultBean);
                    object.put("code", 200);
                    object.put("msg", "成功");
                    Log.i(TAG, "RESULT_OK");
                    UniLogUtils.i(TAG, "RESULT_OK");
                    jsCallback.invoke(object);
                    // Clearing the callback means a repeated result cannot invoke an
                    // already-answered callback.
                    jsCallback = null;
                }
                break;
            case Activity.RESULT_CANCELED: // 支付取消，或交易失败
                // A null intent or a missing "reason" extra gives an empty msg.
                String reason = intent != null ? intent.getStringExtra("reason") : null;
                if (null != jsCallback) {
                    JSONObject object = new JSONObject();
                    object.put("code", 401);
                    object.put("msg", reason != null ? reason : "");
                    Log.i(TAG, "RESULT_CANCELED");
                    UniLogUtils.i(TAG, "RESULT_CANCELED");
                    jsCallback.invoke(object);
                    jsCallback = null;
                }
                break;
        }
        // The base class still receives every result, after the callback has been handled.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * uiThread = false runs this call off the UI thread, unlike the other send* methods, which use
     * the annotation's default.
     */
    @UniJSMethod(uiThread = false)
    public void sendPayAction(JSONObject param, UniJSCallback callback) {
        if (isPay) {
            // Stored before launching so that onActivityResult can answer this call; it replaces
            // any callback still pending.
            this.jsCallback = callback;
            Log.i(TAG, "正在消费..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在消费..." + param.toJSONString());
            Intent intent = new Intent();
            // Explicit component: the target must be the class PKGPAY + ".MainActivity" inside the
            // payment package.
            intent.setComponent(new ComponentName(PKGPAY, PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "消费");
            // A JS key that is absent is sent as an empty string. For example, {amount: "0.01"}
            // sends amount "0.01" and orderNo "".
            intent.putExtra("amount", param.getString("amount") == null ? "" : param.getString("amount"));
            intent.putExtra("orderNo", param.getString("orderno") == null ? "" : param.getString("orderno"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            // No successful support check was made, so the callback gets 401 at once and no
            // activity starts.
            JSONObject object = new JSONObject();
            object.put("code", 401);
            object.put("msg", "此设备不支持此插件");
            callback.invoke(object);
        }
    }

    @UniJSMethod
    public void sendCardReturn(JSONObject param, UniJSCallback callback) {
        if (isPay) {
            this.jsCallback = callback;
            Log.i(TAG, "正在消费撤销..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在消费撤销..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY, PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "消费撤销");
            // The JS keys are lower-case (orderno, oldtrace) while the extras use camelCase.
            intent.putExtra("orderNo", param.getString("orderno") == null ? "" : param.getString("orderno"));
            intent.putExtra("oldTrace", param.getString("oldtrace") == null ? "" : param.getString("oldtrace"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            JSONObject object = new JSONObject();
            object.put("code", 401);
            object.put("msg", "此设备不支持此插件");
            callback.invoke(object);
        }
    }

    @UniJSMethod
    public void sendScanCodeReturn(JSONObject param, UniJSCallback callback) {
        if (isPay) {
            this.jsCallback = callback;
            Log.i(TAG, "正在扫码付消费撤销..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在扫码付消费撤销..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY, PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "扫码付消费撤销");
            // Only this one extra besides transName is sent, read from the JS key oldpaycodeno.
            intent.putExtra("oldPayCodeNo", param.getString("oldpaycodeno") == null ? "" : param.getString("oldpaycodeno"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);

        } else {
            JSONObject object = new JSONObject();
            object.put("code", 401);
            object.put("msg", "此设备不支持此插件");
            callback.invoke(object);
        }
    }

    @UniJSMethod
    public void sendNextDayReturn(JSONObject param, UniJSCallback callback) {
        if (isPay) {
            this.jsCallback = callback;
            Log.i(TAG, "正在退货..." + param.toJSONString());
            UniLogUtils.i(TAG, "正在退货..." + param.toJSONString());
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PKGPAY, PKGPAY + ".MainActivity"));
            intent.putExtra("transName", "退货");
            // amount is the only parameter sent with this transaction name.
            intent.putExtra("amount", param.getString("amount") == null ? "" : param.getString("amount"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        } else {
            JSONObject object = new JSONObject();
            object.put("code", 401);
            object.put("msg", "此设备不支持此插件");
            callback.invoke(object);
        }
    }

    /**
     * The parameter shadows the field: this callback is answered directly and is never stored.
     */
    @UniJSMethod
    public void isSupportShanDePayModule(UniJSCallback jsCallback) {
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only whether the package exists. NameNotFoundException is caught and
            // leaves packageInfo null, which counts as unsupported.
            packageInfo = packageManager.getPackageInfo(PKGPAY, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            Log.i(TAG, "不支持杉德电商间联支付功能");
            UniLogUtils.i(TAG, "不支持杉德电商间联支付功能");
            // isPay is also reset here, so a later check made after the package is gone turns the
            // send* methods off again.
            isPay = false;
            JSONObject result = new JSONObject();
            result.put("code", 401);
            result.put("msg", "不支持杉德电商间联支付功能");
            jsCallback.invoke(result);
        } else {
            Log.i(TAG, "支持杉德电商间联支付功能");
            UniLogUtils.i(TAG, "支持杉德电商间联支付功能");
            // Unlocks the send* methods for this module instance only.
            isPay = true;
            JSONObject result = new JSONObject();
            result.put("code", 200);
            result.put("msg", "支持杉德电商间联支付功能");
            jsCallback.invoke(result);
        }
    }


    @Override
    public void destroy() {
        // Only logs; a pending jsCallback is neither invoked nor cleared here.
        UniLogUtils.d(TAG, "Destroy");
    }
}
