/*
 * Dialog fragment that lists bonded Bluetooth devices, connects to the tapped one as a
 * BluetoothPrinter and reports the outcome through MyDialogCallBack. A tap blocks touches on the
 * activity window, shows a spinner and opens the connection. The printer's status messages arrive
 * at bluetoothHandler. On success it publishes the printer into MyBluetooth; on failure it clears
 * it. In both cases it lifts the block and dismisses the dialog held in MyBluetooth. The chosen
 * address is saved under BTAddress, and printTest prints through whichever printer MyBluetooth
 * holds.
 */
package com.meltatia.myuniplugin;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.printer.bluetooth.android.PrinterType;
import com.calvotia.BluetoothPrinter;
import com.veltavo.zlbluetooth.ResponseEntity;
import com.veltavo.zlbluetooth.utils.PrintUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MyDialog extends DialogFragment {
    private static final String TAG = MyDialog.class.getSimpleName();
    private RecyclerView recyclerView;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private TextView item_getdevice;
    private TextView item_setting;
    private TextView item_over;
    private TextView item_reset;
    private TextView item_test;

    private List<BluetoothDevice> deviceList;
    private MyAdapter myAdapter;
    private LayoutInflater mInflater;
    private BluetoothPrinter printer;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ResponseEntity responseEntity;
    private int itemFLAG;
    public MyDialogCallBack callBack;

    public MyDialogCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(MyDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_popup, container, false);
        mInflater = inflater;
        // getPreferences is scoped to the host activity, so BTAddress lives in that activity's own
        // preference file.
        sp = getActivity().getPreferences(Context.MODE_PRIVATE);
        editor = sp.edit();
        responseEntity = new ResponseEntity();
        // With Bluetooth off this list is empty.
        deviceList = getBondBluetoothList(bluetoothAdapter.isEnabled());
        recyclerView = view.findViewById(R.id.item_list);
        item_getdevice = view.findViewById(R.id.item_getdevice);
        item_setting = view.findViewById(R.id.item_setting);
        item_over = view.findViewById(R.id.item_over);
        item_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
        item_getdevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
        item_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                // Reports code 200 only when the shared printer exists and is connected. Otherwise
                // it reports 301, with one message for a closed connection and another for no
                // printer at all. callBack must be set before this button is tapped.
                if(MyBluetooth.getInstance().getPrinter()!=null){
                    if(MyBluetooth.getInstance().getPrinter().isConnected()){
                        responseEntity.setCode(200);
                        responseEntity.setMsg("连接成功");
                    }else{
                        responseEntity.setCode(301);
                        responseEntity.setMsg("连接失败");
                    }
                }else{
                    responseEntity.setCode(301);
                    responseEntity.setMsg("设备未连接");
                }
                callBack.result(responseEntity);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(inflater.getContext());
        // The list passes through both the constructor and setListData. The first swap moves the
        // stored device to index 0, so the second finds it there and swaps 0 with 0.
        myAdapter = new MyAdapter(deviceList);
        myAdapter.setListData(deviceList);
        myAdapter.setOnClick(new MyAdapter.MyAdapyerOnClick() {
            @Override
            public void myAdapterClick(int position) {
                Log.v(TAG,"你点击的蓝牙地址："+deviceList.get(position).getAddress()+"\t蓝牙名字:"+deviceList.get(position).getName());
                // A tap that opens no connection (Bluetooth off, or the stored device tapped again)
                // gets no handler message, so it shows no spinner either.
                if (!bluetoothAdapter.isEnabled() || MyBluetooth.getInstance().getPrinter() != null && MyBluetooth.getInstance().getDevice().getAddress().equals(deviceList.get(position).getAddress())) {
                    return;
                }
                // Touches on the whole activity window stay blocked until the handler receives
                // CONNECTED or CONNECT_FAILED. Those cases also dismiss the non-cancelable
                // spinner.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog = new ProgressDialog(mInflater.getContext());
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("连接蓝牙中");
                progressDialog.show();
                itemFLAG = position;
                if (MyBluetooth.getInstance().getPrinter() == null) {
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = getBondedDevice(deviceList.get(position).getAddress());
                        Log.v(TAG, "蓝牙：" + device.toString());
                        try {
                            // The sleep runs on the thread that delivered the click, so the UI
                            // pauses for 500 ms before the connection opens.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                            printer = new BluetoothPrinter(device);
                            // The handler is attached before openConnection, so the connection's
                            // state messages reach bluetoothHandler.
                            printer.setHandler(bluetoothHandler);
                            printer.setAutoReceiveData(true);
                            printer.openConnection();
                        // The device is stored immediately, but the printer is put into
                        // MyBluetooth only when the handler receives STATE_CONNECTED.
                        MyBluetooth.getInstance().setDevice(device);
                        editor.putString("BTAddress",device.getAddress());//建立连接，保存地址
                        editor.apply();//提交保存
                        linearLayoutManager.scrollToPositionWithOffset(position,0);
                    }
                }else{
                    // A different device was tapped while one is held: close the old connection,
                    // wait one second, clear the singleton, then connect in the same way as the
                    // branch above.
                    if(bluetoothAdapter.isEnabled()&&!MyBluetooth.getInstance().getDevice().getAddress().equals(deviceList.get(position).getAddress())) {
                        if (printer != null) {
                            if (printer.isConnected()) {
                                printer.closeConnection();
                            }
                        }
                        try {
                            Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MyBluetooth.getInstance().setDevice(null);
                        MyBluetooth.getInstance().setPrinter(null);
                        BluetoothDevice device = getBondedDevice(deviceList.get(position).getAddress());
                        Log.v(TAG, "蓝牙：" + device.toString());
                        printer = new BluetoothPrinter(device);
                        printer.setHandler(bluetoothHandler);
                        printer.setAutoReceiveData(true);
                        printer.openConnection();
                        MyBluetooth.getInstance().setDevice(device);
                        editor.putString("BTAddress",device.getAddress());
                        editor.apply();
                    }
                }
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(myAdapter);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshData();
        Log.v(TAG, "OnStart");
    }

    /**
     * Prints only when Bluetooth is on and MyBluetooth holds a connected printer; otherwise it
     * returns quietly. The text goes out GBK-encoded with alignment set to 1, followed by five
     * newlines, and alignment is set back to 0 afterwards so later prints start from 0.
     */
    public void printTest(String str){
        Log.v(TAG,"打印测试内容："+str);
        if(bluetoothAdapter.isEnabled()){
            if(MyBluetooth.getInstance().getPrinter()==null){
                return;
            }else{
                BluetoothPrinter printers = MyBluetooth.getInstance().getPrinter();
                Log.v(TAG,"单例对象："+printers.toString());
                if(printers.isConnected()){
                    printers.init();
                    printers.setEncoding("GBK");
                    printers.setCurrentPrintType(PrinterType.T5);
                    printers.setPrinter(BluetoothPrinter.COMM_ALIGN, 1);
                    printers.setCharacterMultiple(0, 0);
                    PrintUtils.ascIIFontSize(printers,0);
                    printers.printText(str+"\n\n\n\n\n");
                    printers.setPrinter(BluetoothPrinter.COMM_ALIGN, 0);
                    printers.setCharacterMultiple(0,0);
                }
            }

        }
    }
    //heandler刷新页面
    public Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "连接蓝牙 : " + msg.what);
            switch (msg.what) {
                // CLOSED and CONNECTING both clear the shared printer. CONNECTING also rebinds the
                // rows, which drops any highlight, since onBindViewHolder highlights only when a
                // printer is held.
                case BluetoothPrinter.STATE_CLOSED: {//  连接状态： 未连接
                    Log.v(TAG,"断开连接");
                    MyBluetooth.getInstance().setPrinter(null);
                }   break;
                case BluetoothPrinter.STATE_CONNECTING: {//  连接状态： 连接中
                    //正在连接
                    Log.v(TAG,"连接蓝牙中");
                    recyclerView.getAdapter().notifyDataSetChanged();
                    MyBluetooth.getInstance().setPrinter(null);
                }   break;
                case BluetoothPrinter.STATE_CONNECTED: {//  连接状态：已连接
                    Log.v(TAG,"连接成功");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext());
                    builder.setMessage("连接成功");
                    builder.show();
                    // setListData moves the stored device to row 0 and schedules a rebind. That
                    // rebind runs after this message, once setPrinter below has made the row
                    // eligible for highlighting.
                    myAdapter.setListData(deviceList);
                    MyBluetooth.getInstance().setPrinter(printer);
                    MyBluetooth.getInstance().setPrinterState(printer.isConnected());
                    progressDialog.dismiss();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // Dismisses the dialog stored in MyBluetooth, not necessarily this fragment's
                    // own dialog.
                    MyBluetooth.getInstance().getMyDialog().getDialog().dismiss();
                }   break;
                case BluetoothPrinter.STATE_CONNECT_FAILED:
                    Log.v(TAG,"连接超时");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mInflater.getContext());
                    builder.setMessage("连接超时");
                    builder.show();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    MyBluetooth.getInstance().setPrinter(null);
                    // On failure the saved address is set to an empty string; the key is not
                    // removed.
                    editor.putString("BTAddress","");
                    editor.apply();
                    progressDialog.dismiss();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    MyBluetooth.getInstance().getMyDialog().getDialog().dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public void refreshData(){
        // Rebuilds the list from bonded devices, and setListData reorders and rebinds it. onStart
        // calls this after onCreateView has created myAdapter, so the list is current each time
        // the dialog is shown.
        deviceList = getBondBluetoothList(bluetoothAdapter.isEnabled());
        Log.v(TAG,"已匹配设备数："+deviceList.size());
        myAdapter.setListData(deviceList);
    }

    public List<BluetoothDevice> getBondBluetoothList(boolean isOpen){
        // Order follows the iteration order of the bonded-device set.
        List<BluetoothDevice> listData = new ArrayList<>();
       if(isOpen){
           //获取已匹配的蓝牙列表
           Set<BluetoothDevice> bondDevices = bluetoothAdapter.getBondedDevices();
           for(BluetoothDevice bd : bondDevices){
                listData.add(bd);
           }
       }
       return listData;
    }

    public BluetoothDevice getBondedDevice(String address) {
        // Linear search over bonded devices by address. It returns null when none matches, for
        // example when a device was unpaired after the list was built.
        BluetoothDevice retDevice = null;
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        Log.i(TAG, "已配对蓝牙设备数量:" + pairedDevices.size());

        for (BluetoothDevice device: pairedDevices) {
            Log.i(TAG, "name:" + device.getName() + "<===>" + device.getAddress());
            if (device.getAddress().equals(address)) {
                retDevice = device;
                break;
            }
        }
        return retDevice;
    }


    interface MyDialogCallBack {
        public void result(ResponseEntity responseEntity);
    }

}
