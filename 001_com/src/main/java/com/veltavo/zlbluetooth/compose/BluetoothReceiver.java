/*
 * Broadcast receiver that reacts to Bluetooth pairing and connection events. Bond-state changes
 * show a short toast for unpaired, pairing and paired. Adapter and link events are logged. When a
 * device's link drops, any printer registered for that MAC in the MyBluetooth singleton is closed
 * and removed from the map, so the shared state drops printers whose link is gone.
 */
package com.veltavo.zlbluetooth.compose;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calvotia.BluetoothPrinter;

public class BluetoothReceiver extends BroadcastReceiver {
    private static final String TAG = BluetoothReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // The device is read before the action is known; the branches below dereference it, so
        // they rely on the broadcast carrying EXTRA_DEVICE.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        final String action = intent.getAction();
        Log.v(TAG, "蓝牙配对广播：" + action);
        // Only bond-state broadcasts reach this toast block; other actions fall through to the
        // switch below.
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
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
            }
        }
        // A second, independent dispatch: a bond-state broadcast matches no case here and does
        // nothing more.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The extra defaults to 0 when absent, which matches neither case, so nothing is
                // logged.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        Log.v(TAG, (device.getName() != null ? device.getName() : "") + "蓝牙已连接");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        Log.v(TAG, (device.getName() != null ? device.getName() : "") + "蓝牙已断开");
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                Log.v(TAG, (device.getName() != null ? device.getName() : "") + "蓝牙已连接");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // getPrinterByAddress scans the registered printers for this MAC. The connection
                // is closed first and the entry removed afterward, so later lookups by type or
                // address return null instead of a dead printer.
                BluetoothPrinter printerByAddress = MyBluetooth.getInstance().getPrinterByAddress(device.getAddress());
                if (printerByAddress != null) {
                    printerByAddress.closeConnection();
                    MyBluetooth.getInstance().removePrinterByAddress(device.getAddress());
                }
                Log.v(TAG, (device.getName() != null ? device.getName() : "") + "蓝牙已断开");
                break;
        }
    }
}
