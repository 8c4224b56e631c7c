/*
 * Shows a dialog listing the phone's paired Bluetooth devices and lets the user open a
 * BluetoothPrinter connection to one, then reports the outcome through MyDialogCallBack.
 * setCurrentAddress should run before the view is built, because getBondBluetoothList and the
 * adapter read currentAddress to split the current device out of the list. A tap starts a
 * connection whose state messages arrive at bluetoothHandler; its connected and failed cases
 * dismiss the dialog and trigger the close button, which fills a ResponseEntity from the printer's
 * state. The printer field is the single connection shared by the tap handler, bluetoothHandler,
 * the disconnect button and printTest.
 */
package com.veltavo.zlbluetooth.compose;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.printer.bluetooth.android.PrinterType;
import com.calvotia.BluetoothPrinter;
import com.veltavo.zlbluetooth.Config;
import com.veltavo.zlbluetooth.R;
import com.veltavo.zlbluetooth.ResponseEntity;
import com.veltavo.zlbluetooth.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picker dialog whose outcome is delivered only through the close button's listener, which every
 * exit path triggers.
 */
public class MyDialog extends DialogFragment {

    /**
     * Receives a success entity carrying the printer as data when a connection is open, otherwise
     * a fail entity.
     */
    public interface MyDialogCallBack {
        void result(ResponseEntity entity);
    }

    private static final String TAG = "MyDialog";
    private LinearLayout noDeviceLL; //没有设备界面
    private RelativeLayout deviceRL; //可连接的设备界面,rl
    private TextView item_getdevice; //获取设备
    private TextView item_over; //断开连接
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //蓝牙管理器
    private BluetoothDevice currentDevice; //当前连接上的蓝牙
    /**
     * Tapped list position; the tap handler is its only writer.
     */
    private int itemFLAG; //点击选择的哪个蓝牙设备
    /**
     * Set from the saved connection in setCurrentAddress or created on a tap; bluetoothHandler
     * resets it to null when a connection fails.
     */
    private BluetoothPrinter printer; //连接上的蓝牙设备
    /**
     * Paired devices minus the one matching currentAddress; adapter positions index into this
     * list, so it must match what the adapter shows.
     */
    private List<BluetoothDevice> deviceList; //可连接的蓝牙设备
    private LayoutInflater mInflater;
    private TextView hintTV;
    private TextView currentDeviceTV; //当前设备名称
    private ImageView close;
    private ResponseEntity responseEntity; //返回的对象
    /**
     * Only setCurrentAddress writes this, so it stays the same after a new device connects.
     */
    private String currentAddress; //当前选中的蓝牙设备
    public MyDialogCallBack callBack;

    public MyDialogCallBack getCallBack() {
        return callBack;
    }

    public MyDialog() {
    }

    /**
     * Returns this so it can be chained when the dialog is built.
     */
    public MyDialog setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
        // A saved printer is looked up only for a non-empty address. Otherwise there is no
        // printer, and a tap in the list opens a fresh connection.
        printer = TextUtils.isEmpty(currentAddress) ? null : MyBluetooth.getInstance().getPrinterByAddress(currentAddress);
        return this;
    }

    public void setCallBack(MyDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup, container, false);
        // Kept for its context, which the progress dialog and the handler's alert dialogs need
        // later.
        mInflater = inflater;
        // A new entity per view creation; the close listener fills it in before passing it to the
        // callback.
        responseEntity = new ResponseEntity();

        //蓝牙设备集合
        deviceList = getBondBluetoothList(bluetoothAdapter.isEnabled());


        noDeviceLL = view.findViewById(R.id.noDeviceLL);
        deviceRL = view.findViewById(R.id.deviceRL);
        recyclerView = view.findViewById(R.id.item_list);
        item_getdevice = view.findViewById(R.id.item_getdevice);
        item_over = view.findViewById(R.id.item_over);
        hintTV = view.findViewById(R.id.hintText);
        currentDeviceTV = view.findViewById(R.id.name);
        close = view.findViewById(R.id.close);

        // 创建一个 SpannableString对象
        SpannableString sp = new SpannableString("注：请检查是否满足以下条件：\n" +
                "1.蓝牙打印机已开机\n" +
                "2.手机蓝牙已开启\n" +
                "3.手机在蓝牙开启页面已配对设备 去配对\n" +
                "4.手机离打印机近些（在蓝牙可识别范围，比如10米内）");

        // 设置高亮样式一
        sp.setSpan(new ClickableSpan() {
            // 点击事件的处理
            @Override
            public void onClick(View widget) {
                // Opens the system Bluetooth settings screen so the user can pair a printer.
                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                startActivity(intent);
            }

            // 设置链接颜色和下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#1890ff"));
                ds.setUnderlineText(true);
            }
        }, 53, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 在TextView上显示
        hintTV.setMovementMethod(LinkMovementMethod.getInstance());
        hintTV.setText(sp);

        item_getdevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新重启 Adapter
                refreshData();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog and also the dialog held by the MyBluetooth singleton.
                getDialog().dismiss();
                MyBluetooth.getInstance().getMyDialog().getDialog().dismiss();
                //点击X 判断是否有连接上的蓝牙，并返回结果
                if (printer != null && printer.isConnected()) {
                    responseEntity.setCode(Config.Response_CODE.success);
                    responseEntity.setMsg("连接成功");
                    responseEntity.setData(printer);
                } else {
                    responseEntity.setCode(Config.Response_CODE.fail);
                    responseEntity.setMsg("连接失败");
                }
                // callBack is used without a check, so setCallBack must have been called before
                // any close path runs.
                callBack.result(responseEntity);
            }
        });
        item_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printer != null) {
                    printer.closeConnection();
                    // Removes the registry entry stored under the type string "标签", then the close
                    // click reports the outcome.
                    MyBluetooth.getInstance().removePrinterByType("标签");
                }
                close.performClick();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(inflater.getContext());

        // setListData is called again right after construction with the same list and address.
        myAdapter = new MyAdapter(deviceList, currentAddress);
        myAdapter.setListData(deviceList, currentAddress);
        myAdapter.setOnClick(new MyAdapter.MyAdapyerOnClick() {
            @Override
            public void myAdapterClick(int pos) {
                Log.v(TAG, "你点击的蓝牙地址：" + deviceList.get(pos).getAddress() + "\t蓝牙名字:" + deviceList.get(pos).getName());
                // A tap that opens no connection (Bluetooth off, or the current device tapped
                // again) gets no handler message, so it shows no spinner either.
                if (!bluetoothAdapter.isEnabled() || printer != null && deviceList.get(pos).getAddress().equals(currentAddress)) {
                    return;
                }
                // Blocks touches on the activity window; only the connected and failed cases of
                // bluetoothHandler clear this flag.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog = new ProgressDialog(mInflater.getContext());
                progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
                progressDialog.setTitle("连接蓝牙中");
                progressDialog.show();
                itemFLAG = pos;
                if (printer == null) { //说明之前没有连接
                    if (bluetoothAdapter.isEnabled()) {
                        // The device is looked up again among bonded devices by address rather
                        // than taken from the list entry.
                        BluetoothDevice device = getBondedDevice(deviceList.get(pos).getAddress());
                        Log.v(TAG, "蓝牙：" + device.toString());
                        //从此蓝牙能判断是否有连接
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        printer = new BluetoothPrinter(device);
                        printer.setHandler(bluetoothHandler); // 请设置好自己的handler.
                        printer.setAutoReceiveData(true); //判蓝连接状态
                        // The result arrives asynchronously as state messages to bluetoothHandler.
                        printer.openConnection();
                        // Scrolls the tapped row to the top of the list.
                        linearLayoutManager.scrollToPositionWithOffset(pos, 0);
                    }
                } else { //已经连接过了，然后判断是否有更换连接的蓝牙设备
                    if (bluetoothAdapter.isEnabled()) {
                        // A reconnect happens only when the tapped address differs from
                        // currentAddress.
                        if (!deviceList.get(pos).getAddress().equals(currentAddress)) {
                            // The old connection is closed only if it is still open.
                            if (printer != null && printer.isConnected()) {
                                //先断开当前的某一个设备
                                printer.closeConnection();
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //更换新的
                            MyBluetooth.getInstance().removePrinterByAddress(printer.getMacAddress());
                            BluetoothDevice device = getBondedDevice(deviceList.get(pos).getAddress());
                            Log.v(TAG, "蓝牙：" + device.toString());
                            printer = new BluetoothPrinter(device);
                            printer.setHandler(bluetoothHandler); // 请设置好自己的handler.
                            printer.setAutoReceiveData(true);
                            printer.openConnection();
                        }
                    }
                }
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(myAdapter);
        // Removes the dialog's title bar before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads paired devices each time the dialog becomes visible, so a device paired in
        // settings shows up on return.
        refreshData();
        Log.v(TAG, "OnStart");
    }


    private ProgressDialog progressDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * these cases run on that thread and may touch views.
     */
    public Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "连接蓝牙 : " + msg.what);
            switch (msg.what) {
                case BluetoothPrinter.STATE_CONNECTING:
                    Log.v(TAG, "连接蓝牙中");
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // While a connection is being set up, the printer's address is removed from
                    // the MyBluetooth registry.
                    MyBluetooth.getInstance().removePrinterByAddress(printer.getMacAddress());
                    break;
                case BluetoothPrinter.STATE_CONNECTED:
                    Log.v(TAG, "连接成功");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext());
                    builder.setMessage("连接成功");
                    builder.show();
                    // Rebuilds the adapter rows with the current list and address.
                    myAdapter.setListData(deviceList, currentAddress);
                    progressDialog.dismiss();
                    // Clears the touch block that the tap handler set.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    MyBluetooth.getInstance().getMyDialog().getDialog().dismiss();
                    // The printer is connected at this point, so the close listener reports
                    // success with the printer as data.
                    close.performClick(); //关闭操作
                    break;
                case BluetoothPrinter.STATE_CONNECT_FAILED:
                    Log.v(TAG, "连接超时");
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mInflater.getContext());
                    builder1.setMessage("连接超时");
                    builder1.show();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    MyBluetooth.getInstance().removePrinterByAddress(printer.getMacAddress());
                    // Clearing the field makes close report failure and sends the next tap down
                    // the fresh-connection branch.
                    printer = null;
                    progressDialog.dismiss();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    MyBluetooth.getInstance().getMyDialog().getDialog().dismiss();
                    close.performClick(); //关闭操作
                    break;
                case BluetoothPrinter.STATE_CLOSED:
                    Log.v(TAG, "断开连接");
                    //释放这个连接
                    MyBluetooth.getInstance().removePrinterByAddress(printer.getMacAddress());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns silently when Bluetooth is off, no printer exists or the printer is not connected.
     */
    public void printTest(String content) {
        Log.v(TAG, "打印测试内容：" + content);
        if (!bluetoothAdapter.isEnabled()) { //没有蓝牙
            return;
        }
        if (printer == null) { //没有连接上的设备对象
            return;
        }
        Log.v(TAG, "单例对象：" + printer.toString());
        if (printer.isConnected()) {
            printer.init();
            // GBK is a charset that covers Chinese characters, so Chinese content is encoded for
            // the printer.
            printer.setEncoding("GBK");
            printer.setCurrentPrintType(PrinterType.T5);
            printer.setPrinter(BluetoothPrinter.COMM_ALIGN, 1);//设置走纸模式,1为走纸一行,多行
            printer.setCharacterMultiple(0, 0);//文字放大模式
            PrintUtils.ascIIFontSize(printer, 0);
            // The five trailing newlines feed blank lines after the content.
            printer.printText(content + "\n\n\n\n\n");
            //打印完毕复位
            printer.setPrinter(BluetoothPrinter.COMM_ALIGN, 0);//设置走纸模式
            printer.setCharacterMultiple(0, 0);//文字放大模式
        }
    }

    /**
     * Reloads paired devices into the adapter and chooses which panel is visible.
     */
    public void refreshData() {
        deviceList = getBondBluetoothList(bluetoothAdapter.isEnabled());
        Log.v(TAG, "已匹配设备数：" + deviceList.size());
        myAdapter.setListData(deviceList, currentAddress);
        // With no current address, an empty list shows the no-device panel and the hint; with an
        // address, the device panel shows even when the list is empty, since the current device
        // appears in currentDeviceTV instead.
        if (currentAddress == null) {
            if (deviceList == null || deviceList.size() == 0) {
                noDeviceLL.setVisibility(View.VISIBLE);
                hintTV.setVisibility(View.VISIBLE);
                deviceRL.setVisibility(View.GONE);
            } else {
                deviceRL.setVisibility(View.VISIBLE);
                noDeviceLL.setVisibility(View.GONE);
                hintTV.setVisibility(View.GONE);
            }
        } else {
            deviceRL.setVisibility(View.VISIBLE);
            noDeviceLL.setVisibility(View.GONE);
            hintTV.setVisibility(View.GONE);
        }
        if (currentDevice != null) {
            // Falls back to the MAC address when the device reports an empty name.
            String name = TextUtils.isEmpty(currentDevice.getName()) ? currentDevice.getAddress() : currentDevice.getName();
            currentDeviceTV.setText(name);
        } else {
            currentDeviceTV.setText("");
        }
        // The disconnect button appears only when a current address was given.
        item_over.setVisibility(currentAddress != null ? View.VISIBLE : View.GONE);
    }

    /***
     * 获得已配对的蓝牙设备集合
     ***/
    public List<BluetoothDevice> getBondBluetoothList(boolean isBluetooth) {
        // Always returns a new list, empty when Bluetooth is off.
        List<BluetoothDevice> devices = new ArrayList<>();
        if (isBluetooth) {
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices(); //获取已配对设备
            for (BluetoothDevice device : bluetoothDevices) {
                // Example: paired A, B, C with currentAddress equal to B's address gives the list
                // [A, C] and currentDevice B. With a null address no device matches and all are
                // listed; currentDevice is never cleared here, so it keeps any earlier match.
                if (device.getAddress().equals(currentAddress)) { //当前连接上的蓝牙单独保存
                    currentDevice = device;
                } else {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * 根据地址号蓝牙地址获取对应的BluetoothDevice
     */
    public BluetoothDevice getBondedDevice(String address) {
        // Scans the bonded set on each call and returns null when no address matches.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        Log.i(TAG, "已配对蓝牙设备数量:" + devices.size());
        for (BluetoothDevice d : devices) {
            Log.i(TAG, "name:" + d.getName() + "<===>" + d.getAddress());
            if (d.getAddress().equals(address)) {
                return d;
            }
        }
        return null;
    }

}
