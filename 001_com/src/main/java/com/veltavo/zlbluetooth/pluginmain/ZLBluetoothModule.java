/*
 * Exposes receipt-printer Bluetooth operations to JavaScript: picking a printer through a dialog,
 * reconnecting to the saved one, querying its state, disconnecting and printing a JSON template.
 * The active printer lives in the MyBluetooth singleton under the "小票" key, and its MAC address is
 * kept in preferences as "BTAddress", so both outlive this module. Reconnecting is asynchronous:
 * afreshConBT opens a connection and stores a callback, and bluetoothHandler later reports the
 * outcome through that callback using the responseEntity field. Every JS method answers with a
 * code and msg object, except getBTState, which answers with a state flag.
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
import com.veltavo.zlbluetooth.PrintConfigBean;
import com.veltavo.zlbluetooth.Config;
import com.veltavo.zlbluetooth.ResponseEntity;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.compose.MyDialog;
import com.veltavo.zlbluetooth.utils.PremissionUtils;
import com.veltavo.zlbluetooth.utils.PrintUtils;
import com.veltavo.zlbluetooth.utils.SpUtil;
import com.veltavo.zlbluetooth.utils.ThreadPoolExeManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.Set;

public class ZLBluetoothModule extends UniDestroyableModule {
    private final String TAG = getClass().getSimpleName();

    /**
     * Fetched once at construction and reused by every enabled check and by the bonded-device
     * lookup.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the printer of the latest reconnect attempt; bluetoothHandler stores this field in the
     * singleton once it reports a connection.
     */
    private BluetoothPrinter printer;
    /**
     * Replaced on each afreshConBT call and then filled in by bluetoothHandler before being passed
     * to callBack.
     */
    private ResponseEntity responseEntity;

    /**
     * Recreated on each BTprint call, and the pooled print task reads this field when it runs.
     */
    public PrintUtils printUtils;

    public ZLBluetoothModule() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @UniJSMethod
    public void println(String msg) {
        Log.i(TAG, msg);
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * 断开蓝牙打印机
     *
     * @param jsCallback
     */
    @UniJSMethod
    public void closeBT(UniJSCallback jsCallback) {
        Log.i(TAG, "断开蓝牙");
        JSONObject jsonObject = new JSONObject();
        // The connection is closed before the singleton entry is removed, so getBTState reports
        // false afterwards. The saved BTAddress is kept, which lets afreshConBT reconnect later.
        if (MyBluetooth.getInstance().getPrinterByType("小票") != null) {
            MyBluetooth.getInstance().getPrinterByType("小票").closeConnection();
            MyBluetooth.getInstance().removePrinterByType("小票");
            jsonObject.put("code", Config.Response_CODE.success);
            jsonObject.put("msg", "已断开");
            jsCallback.invoke(jsonObject);
        } else {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "请先设置蓝牙");
            jsCallback.invoke(jsonObject);
        }
    }

    /**
     * 重新连接设备
     *
     * @param jsCallback
     */
    @UniJSMethod
    public void afreshConBT(final UniJSCallback jsCallback) {
        Log.v(TAG, "重连设备");
        responseEntity = new ResponseEntity();
        JSONObject jsonObject = new JSONObject();
        // Checks run in this order: permission, adapter enabled, no connected printer, saved
        // address, bonded device. The first failing check answers immediately with fail.
        if (!PremissionUtils.checkPremission((Activity) mUniSDKInstance.getContext())) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "获取权限失败");
            jsCallback.invoke(jsonObject);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "请打开蓝牙");
            jsCallback.invoke(jsonObject);
            return;
        }
        // A stored printer that is no longer connected does not block this path; a successful
        // reconnect overwrites it in the singleton.
        if (MyBluetooth.getInstance().getPrinterByType("小票") != null && MyBluetooth.getInstance().getPrinterByType("小票").isConnected()) {
            //连接着其他打印机
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "已有设备连接");
            jsCallback.invoke(jsonObject);
            return;
        }

        // The address is the one BTsetting saved; a null, empty or whitespace-only value is
        // treated as never set.
        String address = SpUtil.getString((Activity) mWXSDKInstance.getContext(), "BTAddress", "");
        if (address == null || "".equals(address.trim())) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "请设置蓝牙");
            jsCallback.invoke(jsonObject);
            return;
        }

        // Only devices already bonded with the phone are considered, so an unpaired printer ends
        // here with "请设置蓝牙".
        BluetoothDevice btDevice = getBondedDevice(address);
        if (btDevice == null) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "请设置蓝牙");
            jsCallback.invoke(jsonObject);
            return;
        }
        printer = new BluetoothPrinter(btDevice);
        printer.setAutoReceiveData(true);
        // The handler is attached before openConnection so that state messages from this
        // connection reach bluetoothHandler.
        printer.setHandler(bluetoothHandler);
        printer.openConnection();

        // No answer is sent from this method on the connect path; the connected, failed and closed
        // cases in bluetoothHandler each route their result through this callback to jsCallback.
        callBack = new ModelCallBack() {
            @Override
            public void result(ResponseEntity responseEntity) {
                jsonObject.put("code", responseEntity.getCode());
                jsonObject.put("msg", responseEntity.getMsg());
                jsCallback.invoke(jsonObject);
            }
        };
    }

    /**
     * 获取打印机连接状态
     *
     * @param jsCallback
     */
    @UniJSMethod
    public void getBTState(UniJSCallback jsCallback) {
        Log.i(TAG, "获取蓝牙打印机连接状态");
        JSONObject jsonObject = new JSONObject();
        if (!PremissionUtils.checkPremission((Activity) mUniSDKInstance.getContext())) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "获取权限失败");
            jsCallback.invoke(jsonObject);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "请打开蓝牙");
            jsCallback.invoke(jsonObject);
            return;
        }
        // The state is true only when a printer is stored under "小票" and it reports being
        // connected.
        if (MyBluetooth.getInstance().getPrinterByType("小票") == null) {
            jsonObject.put("state", false);
        } else {
            //已有打印机，查询是否连接着
            if (MyBluetooth.getInstance().getPrinterByType("小票").isConnected()) {
                jsonObject.put("state", true);
            } else {
                jsonObject.put("state", false);
            }
        }
        jsCallback.invoke(jsonObject);
    }

    /**
     * 设置蓝牙
     *
     * @param jsCallback
     */
    @UniJSMethod(uiThread = true)
    public void BTsetting(final UniJSCallback jsCallback) {
        Log.v(TAG, "蓝牙设置");
        JSONObject jsonObject = new JSONObject();

        if (!PremissionUtils.checkPremission((Activity) mUniSDKInstance.getContext())) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "获取权限失败");
            jsCallback.invoke(jsonObject);
            return;
        }

        MyDialog fragment = MyBluetooth.getInstance().getMyDialog();
        // The dialog is the instance set up by the hook proxy. Making it non-cancelable means it
        // can only be closed through its own result callback.
        fragment.setCancelable(false);

        if (!bluetoothAdapter.isEnabled()) {
            jsonObject.put("code", Config.Response_CODE.fail);
            jsonObject.put("msg", "请打开蓝牙");
            jsCallback.invoke(jsonObject);
            return;
        }

        if (mWXSDKInstance.getContext() instanceof Activity) {
            fragment.show(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "MyDialog");
            BluetoothPrinter printer = MyBluetooth.getInstance().getPrinterByType("小票");
            String currentAddress = null;
            if (printer != null) {
                // The current printer's MAC, or null when none is stored, is handed to the dialog.
                currentAddress = printer.getMacAddress();
            }
            //设置打印机
            fragment
                    .setCurrentAddress(currentAddress)
                    .setCallBack(new MyDialog.MyDialogCallBack() {
                        @Override
                        public void result(ResponseEntity responseEntity) {
                            jsonObject.put("code", responseEntity.getCode());
                            jsonObject.put("msg", responseEntity.getMsg());
                            jsCallback.invoke(jsonObject);
                            ((Activity) mWXSDKInstance.getContext()).getPreferences(Activity.MODE_PRIVATE);
                            // On success, the printer returned in the response data replaces the
                            // singleton entry and its MAC is saved for afreshConBT. On any other
                            // code, both the entry and the saved address are cleared.
                            if (responseEntity.getCode() == Config.Response_CODE.success) {
                                Log.v(TAG, "小票打印机设置成功");
                                BluetoothPrinter bluetoothPrinter = (BluetoothPrinter) responseEntity.getData();
                                MyBluetooth.getInstance().putPrinter("小票", bluetoothPrinter);
                                SpUtil.putString((Activity) mWXSDKInstance.getContext(), "BTAddress", bluetoothPrinter.getMacAddress());
                            } else {
                                Log.v(TAG, "小票打印机设置失败");
                                //清除Printer
                                MyBluetooth.getInstance().removePrinterByType("小票");

                                //删除地址
                                SpUtil.remove((Activity) mWXSDKInstance.getContext(), "BTAddress");
                            }
                        }
                    });
        } else {
            // On this path jsCallback is never invoked.
            Toast.makeText(mWXSDKInstance.getContext(), "转换失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles connection-state messages from the printer that afreshConBT set up. CONNECTING is
     * only logged, CONNECTED stores the printer and reports success, CONNECT_FAILED and CLOSED
     * report fail, and any other code is ignored.
     */
    public Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "msg.what is : " + msg.what);
            switch (msg.what) {
                case BluetoothPrinter.STATE_CONNECTING:
                    Log.v(TAG, "连接蓝牙中");
                    break;
                case BluetoothPrinter.STATE_CONNECTED:
                    Log.v(TAG, "连接成功");
                    // Only here does a reconnected printer become the shared "小票" printer that
                    // BTprint and getBTState read.
                    MyBluetooth.getInstance().putPrinter("小票", printer);
                    responseEntity.setCode(Config.Response_CODE.success);
                    responseEntity.setMsg("连接成功");
                    callBack.result(responseEntity);
                    break;
                case BluetoothPrinter.STATE_CONNECT_FAILED:
                    Log.v(TAG, "连接超时");
                    responseEntity.setCode(Config.Response_CODE.fail);
                    responseEntity.setMsg("连接超时");
                    callBack.result(responseEntity);
                    break;
                case BluetoothPrinter.STATE_CLOSED:
                    Log.v(TAG, "断开连接");
                    responseEntity.setCode(Config.Response_CODE.fail);
                    responseEntity.setMsg("断开连接");
                    callBack.result(responseEntity);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 蓝牙打印
     *
     * @param printData json数据
     * @param callback
     */
    @UniJSMethod
    public synchronized void BTprint(JSONObject printData, final UniJSCallback callback) {
        Log.v(TAG, "蓝牙打印" + printData);

        printUtils = new PrintUtils();

        Log.v(TAG, "PrintUtils 初始化成功" + MyBluetooth.getInstance().getPrinterByType("小票"));
        final JSONObject result = new JSONObject();
        if (!bluetoothAdapter.isEnabled()) {
            result.put("code", Config.Response_CODE.fail);
            result.put("msg", "请打开蓝牙");
            callback.invoke(result);
            return;
        }
        if (MyBluetooth.getInstance().getPrinterByType("小票") == null) {
            result.put("code", Config.Response_CODE.fail);
            result.put("msg", "打印失败，请连接蓝牙打印机后打印");
            callback.invoke(result);
            return;
        }

        // The incoming object is serialized back to a JSON string and parsed into a
        // PrintConfigBean with fastjson.
        final PrintConfigBean configBean = JSON.parseObject(printData.toString(), PrintConfigBean.class);
        Log.v(TAG, "开始打印模板:" + configBean.toString());
        // A missing or non-numeric printNumber is answered here, before the pool task.
        final int printNumber;
        try {
            printNumber = Integer.parseInt(configBean.getPrintNumber());
        } catch (NumberFormatException e) {
            result.put("code", Config.Response_CODE.fail);
            result.put("msg", e.getMessage());
            callback.invoke(result);
            return;
        }

        // Printing happens off the calling thread. The printer is looked up again when the task
        // runs, so the task uses whatever printer is stored at that moment.
        ThreadPoolExeManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                printUtils.printModel(configBean.getTemplates(), MyBluetooth.getInstance().getPrinterByType("小票"),
                        PrintUtils.StringToInt(configBean.getTailline()), configBean.getPageWidth(), configBean.getCutEsc(),
                        printNumber, new PrintUtils.PrintModelCallBack() {
                            @Override
                            public void result(ResponseEntity responseEntity) {
                                result.put("code", responseEntity.getCode());
                                result.put("msg", responseEntity.getMsg());
                                callback.invoke(result);
                            }
                        });
            }
        });
    }

    /**
     * Written by each afreshConBT call and read by bluetoothHandler, so only the most recent
     * reconnect's JS callback receives connection results.
     */
    public ModelCallBack callBack;

    /**
     * Lets bluetoothHandler report a reconnect result back to the pending afreshConBT caller.
     */
    interface ModelCallBack {
        void result(ResponseEntity responseEntity);
    }

    /**
     * 组件销毁时触发
     */
    @Override
    public void destroy() {
        // Only logs. The printer held by the singleton is neither closed nor removed, so the
        // connection outlives this module.
        Log.d(TAG, "destroy...");
        UniLogUtils.d(TAG, "destroy...");
    }

    /**
     * Scans the bonded set linearly and returns the first device whose address equals BTaddress
     * exactly, using case-sensitive String.equals. It returns null when nothing matches, which
     * callers treat as "please set up Bluetooth".
     */
    public BluetoothDevice getBondedDevice(String BTaddress) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        Log.i(TAG, "已配对蓝牙设备数量:" + pairedDevices.size());
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            Log.i(TAG, "name:" + bluetoothDevice.getName() + "<===>" + bluetoothDevice.getAddress());
            if (bluetoothDevice.getAddress().equals(BTaddress)) {
                return bluetoothDevice;
            }
        }
        return null;
    }
}
