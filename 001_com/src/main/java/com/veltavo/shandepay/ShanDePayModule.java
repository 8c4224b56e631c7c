/*
 * Lets page scripts start card and scan-code transactions in an external payment app and get the
 * outcome back as JSON. isSupportShanDePayModule checks that the app is installed and sets isPay,
 * and each send method works only after that check has set it; otherwise it answers code 401 at
 * once. A send method stores its callback in jsCallback, builds an explicit Intent whose transName
 * extra picks the transaction, and starts the app's main activity with request code 0.
 * onActivityResult then reads the returned extras, invokes the stored callback with code 200 or
 * 401, and clears it so each callback fires once.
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
    /**
     * Package of the payment app, used both for the install check and as the package of every
     * launched component.
     */
    private static final String PKGPAY = "com.landicorp.android.ebankpay";
    /**
     * Set only by isSupportShanDePayModule and false until that method finds the package, so the
     * send methods refuse every request before it is called.
     */
    private boolean isPay = false;
    /**
     * Callback of the transaction in progress. Each send method overwrites it, so only the latest
     * request receives the result, and onActivityResult sets it to null after invoking it.
     */
    private UniJSCallback jsCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode is not checked, so any result with RESULT_OK or RESULT_CANCELED answers
        // the pending callback. Other result codes invoke nothing and leave the callback pending.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (jsCallback != null) {
                    // With no Intent or no extras, the callback still gets code 200, together with
                    // a ResultBean whose setters were never called.
                    Bundle bundle = data != null ? data.getExtras() : null;
                    ResultBean resultBean = new ResultBean();
                    if (bundle != null) {
                        // Each key falls back to an empty string when absent, so no setter
                        // receives null from a missing extra.
                        resultBean.setAmount(bundle.getString("amount", ""));
                        resultBean.setBatchno(bundle.getString("batchNo", ""));
                        resultBean.setCardno(bundle.getString("cardNo", ""));
                        resultBean.setDate(bundle.getString("date", ""));
                        resultBean.setIssue(bundle.getString("issue", ""));
                        resultBean.setMarketcardinfo(bundle.getString("marketCardInfo", ""));
                        resultBean.setMerchantid(bundle.getString("merchantId", ""));
                        resultBean.setMerchantname(bundle.getString("merchantName", ""));
                        resultBean.setOldreferenceno(bundle.getString("oldReferenceNo", ""));
                        resultBean.setOldtrace(bundle.getString("oldTrace", ""));
                        resultBean.setPaycodeno(bundle.getString("payCodeNo", ""));
                        resultBean.setReferenceno(bundle.getString("referenceNo", ""));
                        resultBean.setTerminalid(bundle.getString("terminalId", ""));
                        resultBean.setTime(bundle.getString("time", ""));
                        resultBean.setTraceno(bundle.getString("traceNo", ""));
                        resultBean.setType(bundle.getString("type", ""));
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", resultBean);
                    jsonObject.put("code", 200);
                    jsonObject.put("msg", "成功");
                    Log.i(TAG, "RESULT_OK");
                    UniLogUtils.i(TAG, "RESULT_OK");
                    jsCallback.invoke(jsonObject);
                    // Clearing the callback makes a second result for the same request do nothing.
                    jsCallback = null;
                }
                break;
            }
            case Activity.RESULT_CANCELED: {
                // The reason is read before the null check on the callback. A missing Intent or
                // missing extra becomes an empty msg.
                String msg = data != null ? data.getStringExtra("reason") : null;
                if (jsCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 401);
                    jsonObject.put("msg", msg != null ? msg : "");
                    Log.i(TAG, "RESULT_CANCELED");
                    UniLogUtils.i(TAG, "RESULT_CANCELED");
                    jsCallback.invoke(jsonObject);
                    jsCallback = null;
                }
                break;
            }
        }
        // The base handler runs for every result code, after the callback has been answered.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发起消费交易
     *
     * @param jsonObject 外部传进来的参数格式
     * amount String
     * orderno String
     */
    @UniJSMethod( uiThread = false)
    public void sendPayAction(JSONObject jsonObject, UniJSCallback jsCallback){
        // Unlike the other send methods, this one is declared with uiThread false. Without a prior
        // successful support check, the request is refused with code 401 and the payment app is
        // not started.
        if (this.isPay){
            // Stored before launching so that onActivityResult can answer it; it replaces any
            // earlier pending callback.
            this.jsCallback=jsCallback;
            Log.i(TAG,"正在消费..."+jsonObject.toJSONString());
            UniLogUtils.i(TAG,"正在消费..."+jsonObject.toJSONString());
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(PKGPAY, "com.landicorp.android.ebankpay.MainActivity");
            intent.setComponent(cn);
            intent.putExtra("transName", "消费");
            // A missing amount or orderno key is sent as an empty string instead of null. The
            // lowercase JS keys map to the camel-case extras amount and orderNo.
            intent.putExtra("amount", jsonObject.getString("amount")==null?"":jsonObject.getString("amount"));
            intent.putExtra("orderNo", jsonObject.getString("orderno")!=null?jsonObject.getString("orderno"):"");
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        }else{
            JSONObject object=new JSONObject();
            object.put("code",401);
            object.put("msg","此设备不支持此插件");
            jsCallback.invoke(object);
        }
    }

    /**
     * 消费撤销
     *
     * @param jsonObject 外部传进来的参数格式
     * orderno String
     * oldtrace String
     */
    @UniJSMethod
    public void sendCardReturn(JSONObject jsonObject, UniJSCallback jsCallback){
        if (this.isPay){
            this.jsCallback=jsCallback;
            Log.i(TAG,"正在消费撤销..."+jsonObject.toJSONString());
            UniLogUtils.i(TAG,"正在消费撤销..."+jsonObject.toJSONString());
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(PKGPAY, "com.landicorp.android.ebankpay.MainActivity");
            intent.setComponent(cn);
            intent.putExtra("transName", "消费撤销");
            // This transaction identifies the earlier sale by orderno and oldtrace, forwarded as
            // the extras orderNo and oldTrace. Absent keys become empty strings.
            intent.putExtra("orderNo", jsonObject.getString("orderno")==null?"":jsonObject.getString("orderno"));
            intent.putExtra("oldTrace", jsonObject.getString("oldtrace")!=null?jsonObject.getString("oldtrace"):"");
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        }else{
            JSONObject object=new JSONObject();
            object.put("code",401);
            object.put("msg","此设备不支持此插件");
            jsCallback.invoke(object);
        }
    }

    /**
     * 扫码付消费撤销
     *
     * @param jsonObject 外部传进来的参数格式
     * oldpaycodeno String
     */
    @UniJSMethod
    public void sendScanCodeReturn(JSONObject jsonObject, UniJSCallback jsCallback){
        if (this.isPay){
            this.jsCallback=jsCallback;
            Log.i(TAG,"正在扫码付消费撤销..."+jsonObject.toJSONString());
            UniLogUtils.i(TAG,"正在扫码付消费撤销..."+jsonObject.toJSONString());
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(PKGPAY, "com.landicorp.android.ebankpay.MainActivity");
            intent.setComponent(cn);
            intent.putExtra("transName", "扫码付消费撤销");
            // Only the oldpaycodeno key is forwarded, as the extra oldPayCodeNo. An absent key
            // becomes an empty string.
            intent.putExtra("oldPayCodeNo", jsonObject.getString("oldpaycodeno")==null?"":jsonObject.getString("oldpaycodeno"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        }else{
            JSONObject object=new JSONObject();
            object.put("code",401);
            object.put("msg","此设备不支持此插件");
            jsCallback.invoke(object);
        }
    }

    /**
     * 发起退货交易
     *
     * @param jsonObject 外部传进来的参数格式
     * amount String
     */
    @UniJSMethod
    public void sendNextDayReturn(JSONObject jsonObject, UniJSCallback jsCallback){
        if (this.isPay){
            this.jsCallback=jsCallback;
            Log.i(TAG,"正在退货..."+jsonObject.toJSONString());
            UniLogUtils.i(TAG,"正在退货..."+jsonObject.toJSONString());
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(PKGPAY, "com.landicorp.android.ebankpay.MainActivity");
            intent.setComponent(cn);
            intent.putExtra("transName", "退货");
            // Only the amount is forwarded for this transaction; no order number is sent.
            intent.putExtra("amount", jsonObject.getString("amount") == null ?"":jsonObject.getString("amount"));
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 0);
        }else{
            JSONObject object=new JSONObject();
            object.put("code",401);
            object.put("msg","此设备不支持此插件");
            jsCallback.invoke(object);
        }
    }

    /**
     * 判断是否支持该插件
     */
    @UniJSMethod
    public void isSupportShanDePayModule(UniJSCallback callback){
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. The
            // catch leaves packageInfo null, which selects the 401 branch below.
            packageInfo = packageManager.getPackageInfo(PKGPAY, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            Log.i(TAG,"不支持杉德电商间联支付功能");
            UniLogUtils.i(TAG,"不支持杉德电商间联支付功能");
            // isPay is recomputed on every call, so a later check that fails turns the send
            // methods off again.
            isPay = false;
            JSONObject object=new JSONObject();
            object.put("code",401);
            object.put("msg","不支持杉德电商间联支付功能");
            callback.invoke(object);
        } else {
            Log.i(TAG,"支持杉德电商间联支付功能");
            UniLogUtils.i(TAG,"支持杉德电商间联支付功能");
            // From here on, the send methods launch the payment app instead of answering 401.
            isPay = true;
            JSONObject object=new JSONObject();
            object.put("code",200);
            object.put("msg","支持杉德电商间联支付功能");
            callback.invoke(object);
        }
    }





    @Override
    public void destroy() {
        // Only logs. The pending callback and isPay are left as they are.
        UniLogUtils.d(TAG,"Destroy");
    }
}
