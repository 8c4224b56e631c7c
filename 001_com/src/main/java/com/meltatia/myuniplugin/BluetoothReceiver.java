/*
 * Handles Bluetooth broadcasts. Bond-state changes show a short toast, and adapter-state and ACL
 * connect/disconnect events are logged. An ACL disconnect of the device held in the MyBluetooth
 * singleton also tears down the shared printer state. The action switch is not an else branch of
 * the bond-state check, so one intent passes through both, but it reaches at most one case in
 * each.
 */
package com.meltatia.myuniplugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = BluetoothReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String action = intent.getAction();
        Log.v(TAG, "蓝牙配对广播："+action);
        // 配对状态监听
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            // Maps each of the three bond states to its own toast; any other value shows nothing.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_NONE:
                    Toast.makeText(context, "取消配对", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothDevice.BOND_BONDING:
                    Toast.makeText(context, "配对中", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothDevice.BOND_BONDED:
                    Toast.makeText(context, "配对成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        // 蓝牙状态及连接状态监听
        switch (action){
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // If EXTRA_STATE is absent, the default STATE_DISCONNECTED is used and the event
                // is logged as a disconnect; any value other than the two cases below falls
                // through with no log.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                switch (state){
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        Log.v(TAG,((device.getName()==null)?"":device.getName())+"蓝牙已断开");
                        break;

                    case BluetoothAdapter.STATE_CONNECTED:
                        Log.v(TAG,((device.getName()==null)?"":device.getName())+"蓝牙已连接");
                        break;
                }
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.v(TAG,((device.getName()==null)?"":device.getName())+"蓝牙已连接");
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // Teardown happens only when a printer is held and the disconnected device's
                // address matches the stored device. The connection is closed first; then printer,
                // device and flag are cleared, so MyAdapter stops highlighting and MyDialog's next
                // tap starts a fresh connection.
                if(MyBluetooth.getInstance().getPrinter()!=null&&MyBluetooth.getInstance().getDevice().getAddress().equals(device.getAddress())){
                    MyBluetooth.getInstance().getPrinter().closeConnection();
                    MyBluetooth.getInstance().setPrinter(null);
                    MyBluetooth.getInstance().setDevice(null);
                    MyBluetooth.getInstance().setPrinterState(false);
                }
                Log.v(TAG,((device.getName()==null)?"":device.getName())+"蓝牙已断开");
                break;
        }
    }
}
