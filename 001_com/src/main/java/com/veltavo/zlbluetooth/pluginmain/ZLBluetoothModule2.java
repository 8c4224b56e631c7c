/*
 * Exposes a Bluetooth label printer to uni-app JavaScript through callback-based methods.
 * BTsetting opens a picker dialog. On success it registers the chosen printer in the MyBluetooth
 * registry under "标签" and saves its MAC address under "BTAddress2". afreshConBT later rebuilds a
 * printer from that saved address and opens the connection. The shared bluetoothHandler then turns
 * connection-state messages into a result for the JS callback, using the responseEntity and
 * callBack fields that afreshConBT set. closeBT, getBTState and BTprint all look up the registered
 * "标签" printer, and BTprint renders a parsed template on a pool thread.
 */
package com.veltavo.zlbluetooth.pluginmain;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvotia.BluetoothPrinter;
import com.veltavo.zlbluetooth.Config;
import com.veltavo.zlbluetooth.ResponseEntity;
import com.veltavo.zlbluetooth.TemplateBqPlusEntity;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.compose.MyDialog;
import com.veltavo.zlbluetooth.utils.PremissionUtils;
import com.veltavo.zlbluetooth.utils.PrintLabelUtil;
import com.veltavo.zlbluetooth.utils.SpUtil;
import com.veltavo.zlbluetooth.utils.ThreadPoolExeManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.Set;

public class ZLBluetoothModule2 extends UniDestroyableModule {
    /**
     * Lets bluetoothHandler hand a connection outcome back to the JS callback captured by the
     * latest afreshConBT call.
     */
    interface ModelCallBack {
        public void result(ResponseEntity data);
    }
    private final String TAG = this.getClass().getSimpleName();
    public ModelCallBack callBack;
    private BluetoothPrinter printer;
    /**
     * Every method that checks whether Bluetooth is on shares this adapter, as does
     * getBondedDevice.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * A Handler built without a Looper is bound to the Looper of the thread that constructs the
     * module. State messages from the printer are therefore handled on that thread.
     */
    public Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "msg.what is : " + msg.what);
            // msg.what carries one of BluetoothPrinter's state constants; other values are only
            // logged.
            switch (msg.what) {
                // 连接中
                case BluetoothPrinter.STATE_CONNECTING:
                    Log.v(TAG, "连接蓝牙中");
                    break;
                // 连接成功
                case BluetoothPrinter.STATE_CONNECTED:
                    Log.v(TAG, "连接成功");
                    // Registering the connected instance under "标签" is what lets closeBT,
                    // getBTState and BTprint reach it.
                    MyBluetooth.getInstance().putPrinter("标签", printer);
                    responseEntity.setCode(Config.Response_CODE.success);
                    responseEntity.setMsg("连接成功");
                    callBack.result(responseEntity);
                    break;
                // 连接超时
                case BluetoothPrinter.STATE_CONNECT_FAILED:
                    Log.v(TAG, "连接超时");
                    // A timeout and a later disconnect both report the fail code through the same
                    // callBack. A connection that succeeds and then drops therefore produces a
                    // second result.
                    responseEntity.setCode(Config.Response_CODE.fail);
                    responseEntity.setMsg("连接超时");
                    callBack.result(responseEntity);
                    break;
                // 连接断开
                case BluetoothPrinter.STATE_CLOSED:
                    Log.v(TAG, "断开连接");
                    responseEntity.setCode(Config.Response_CODE.fail);
                    responseEntity.setMsg("断开连接");
                    callBack.result(responseEntity);
                    break;
                default:
            }
        }
    };
    /**
     * Replaced on each afreshConBT call and filled in by bluetoothHandler before callBack.result
     * is called.
     */
    private ResponseEntity responseEntity;

    @UniJSMethod
    public void println(String msg){
        Log.i(TAG, msg);
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * 断开蓝牙
     * @param jsCallback
     */
    @UniJSMethod
    public void closeBT(UniJSCallback jsCallback) {
        Log.i(TAG, "断开蓝牙");
        JSONObject object = new JSONObject();
        // The registry entry is removed after closing, so getBTState reports false and BTprint
        // refuses. The saved "BTAddress2" stays, so afreshConBT can reconnect.
        if(MyBluetooth.getInstance().getPrinterByType("标签") != null) {
            MyBluetooth.getInstance().getPrinterByType("标签").closeConnection();
            MyBluetooth.getInstance().removePrinterByType("标签");
            object.put("code", Config.Response_CODE.success);
            object.put("msg", "已断开");
            jsCallback.invoke(object);
        } else {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "请先设置蓝牙");
            jsCallback.invoke(object);
        }
    }
    /**
     * 获取蓝牙打印机的连接状态
     * @param jsCallback
     */
    @UniJSMethod
    public void getBTState(UniJSCallback jsCallback) {
        Log.i(TAG, "获取蓝牙打印机连接状态");
        JSONObject object = new JSONObject();
        //判断是否有蓝牙权限
        if (!PremissionUtils.checkPremission((Activity) mUniSDKInstance.getContext())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "获取权限失败");
            jsCallback.invoke(object);
            return;
        }
        //判断蓝牙是否打开
        if(!(bluetoothAdapter.isEnabled())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "请打开蓝牙");
            jsCallback.invoke(object);
            return;
        }
        // "state" is false both when no printer is registered and when one is registered but not
        // connected.
        if (MyBluetooth.getInstance().getPrinterByType("标签") != null) {
            if (MyBluetooth.getInstance().getPrinterByType("标签").isConnected()) {
                object.put("state", true);
            } else {
                object.put("state", false);
            }
        } else {
            object.put("state", false);
        }
        jsCallback.invoke(object);
    }
    @UniJSMethod
    public void afreshConBT(final UniJSCallback jsCallback) {
        Log.v(TAG, "重连设备");
        responseEntity = new ResponseEntity();
        final JSONObject object = new JSONObject();
        //判断是否有蓝牙权限
        if (!PremissionUtils.checkPremission((Activity) mUniSDKInstance.getContext())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "获取权限失败");
            jsCallback.invoke(object);
            return;
        }
        //判断蓝牙是否打开
        if(!(bluetoothAdapter.isEnabled())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "请打开蓝牙");
            jsCallback.invoke(object);
            return;
        }
        // 判断是否有连接中的设备
        if (MyBluetooth.getInstance().getPrinterByType("标签") != null &&
                MyBluetooth.getInstance().getPrinterByType("标签").isConnected()) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "已有设备连接");
            jsCallback.invoke(object);
            return;
        }
        // 连接设备
        String btAddress = SpUtil.getString((Activity) mWXSDKInstance.getContext(), "BTAddress2", "");
        if (btAddress == null || "".equals(btAddress.trim())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "请设置蓝牙");
            jsCallback.invoke(object);
            return;
        } else {
            // Only already-paired devices are accepted. An unpaired saved address gets the same
            // "请设置蓝牙" reply as a missing one.
            BluetoothDevice device = getBondedDevice(btAddress);
            if (device == null) {
                object.put("code", Config.Response_CODE.fail);
                object.put("msg", "请设置蓝牙");
                jsCallback.invoke(object);
                return;
            }
            // A fresh printer replaces the field. bluetoothHandler registers this instance only
            // when STATE_CONNECTED arrives.
            printer = new BluetoothPrinter(device);
            printer.setAutoReceiveData(false);
            printer.setHandler(bluetoothHandler);
            printer.openConnection();

            // The JS callback is not invoked here. It runs later from bluetoothHandler, reusing
            // this same JSON object for every state message.
            callBack = new ModelCallBack() {
                @Override
                public void result(ResponseEntity data) {
                    object.put("code", data.getCode());
                    object.put("msg", data.getMsg());
                    jsCallback.invoke(object);
                }
            };
        }
    }
    /**
     * 蓝牙设置
     * @param jsCallback
     */
    @UniJSMethod (uiThread = true)
    public void BTsetting(final UniJSCallback jsCallback) {
        // The annotation runs this on the UI thread, which the dialog needs to be shown.
        Log.v(TAG, "蓝牙设置");
        final JSONObject object = new JSONObject();
        //判断是否有蓝牙权限
        if (!PremissionUtils.checkPremission((Activity) mUniSDKInstance.getContext())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "获取权限失败");
            jsCallback.invoke(object);
            return;
        }
        // The dialog is made non-cancelable, so it is closed through its own callback path, which
        // reports success or failure.
        MyDialog myDialog = MyBluetooth.getInstance().getMyDialog();
        myDialog.setCancelable(false);
        //判断蓝牙是否打开
        if(!(bluetoothAdapter.isEnabled())) {
            object.put("code", Config.Response_CODE.fail);
            object.put("msg", "请打开蓝牙");
            jsCallback.invoke(object);
            return;
        }
        // The FragmentManager comes from an Activity. With any other context only a toast appears
        // and jsCallback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            myDialog.show(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "MyDialog");
            BluetoothPrinter btPrinter = MyBluetooth.getInstance().getPrinterByType("标签");
            // Stays null when nothing is registered, so the dialog gets no current printer.
            String currentAddress = null;
            if (btPrinter != null) {
                currentAddress = btPrinter.getMacAddress();
            }
            myDialog.setCurrentAddress(currentAddress).setCallBack(new MyDialog.MyDialogCallBack() {
                @Override
                public void result(ResponseEntity data) {
                    object.put("code", data.getCode());
                    object.put("msg", data.getMsg());
                    jsCallback.invoke(object);
                    // On success data.getData() holds the chosen printer. It is registered and its
                    // MAC persisted, which is the address afreshConBT reads. Any other code clears
                    // both the registry entry and the saved address.
                    if (data.getCode() == Config.Response_CODE.success) {
                        Log.v(TAG, "标签打印机设置成功");
                        // 成功后纪录
                        BluetoothPrinter mBTPrinter = (BluetoothPrinter) data.getData();
                        MyBluetooth.getInstance().putPrinter("标签", mBTPrinter);
                        SpUtil.putString((Activity) mWXSDKInstance.getContext(), "BTAddress2", mBTPrinter.getMacAddress());
                    } else {
                        Log.v(TAG, "标签打印机设置失败");
                        MyBluetooth.getInstance().removePrinterByType("标签");
                        SpUtil.remove((Activity) mWXSDKInstance.getContext(), "BTAddress2");
                    }
                }
            });
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), "转换失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 蓝牙打印
     * @param object
     * @param callback
     */
    @UniJSMethod
    public synchronized void BTprint(JSONObject object, final UniJSCallback callback) {
        Log.v(TAG, "蓝牙打印" + object);
        Log.v(TAG, "PrintUtils 初始化成功" + MyBluetooth.getInstance().getPrinterByType("标签"));
        final JSONObject result = new JSONObject();
        //判断蓝牙是否打开
        if(!(bluetoothAdapter.isEnabled())) {
            result.put("code", Config.Response_CODE.fail);
            result.put("msg", "请打开蓝牙");
            callback.invoke(result);
            return;
        }
        // Only registration is checked here, not isConnected().
        if (MyBluetooth.getInstance().getPrinterByType("标签") == null) {
            result.put("code", Config.Response_CODE.fail);
            result.put("msg", "打印失败，请连接蓝牙打印机后打印");
            callback.invoke(result);
            return;
        }
        // The JSON is serialized and parsed again into the typed template PrintLabelUtil expects.
        final TemplateBqPlusEntity templatePlus = JSON.parseObject(object.toString(), TemplateBqPlusEntity.class);
        Log.v(TAG, "开始打印模板");
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The printer is looked up again when the task runs. Success is reported whenever
                // printLabel returns without throwing.
                PrintLabelUtil.getInstance().printLabel(mWXSDKInstance.getContext(), templatePlus, MyBluetooth.getInstance().getPrinterByType("标签"));
                result.put("code", Config.Response_CODE.success);
                result.put("msg", "打印完成");
                callback.invoke(result);
            }
        });
    }

    @Override
    public void destroy() {
        /*
         * 如果想在页面退出时回收某些资源，可以在这里实现实现
         */
        Log.d(TAG, "destroy...");
        UniLogUtils.d(TAG, "destroy...");
    }


    /**
     * Scans the paired set in iteration order and returns the first device whose address matches
     * with case-sensitive String.equals, or null if none matches.
     */
    public BluetoothDevice getBondedDevice(String macAddr) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        Log.i(TAG, "已配对蓝牙设备数量:" + pairedDevices.size());
        for (BluetoothDevice device : pairedDevices) {
            Log.i(TAG, "name:" + device.getName() + "<===>" + device.getAddress());
            if (device.getAddress().equals(macAddr))
                return device;
        }

        return null;
    }
}
