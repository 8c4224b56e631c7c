/*
 * Process-wide holder for the selected Bluetooth device, the open BluetoothPrinter, a connected
 * flag and the MyDialog instance. The receiver, adapter, dialog and plugin hook all share it. The
 * nested Bluetooth class creates the single instance the first time getInstance() is called. The
 * private constructor keeps other code from making a second one.
 */
package com.meltatia.myuniplugin;

import android.bluetooth.BluetoothDevice;

import com.calvotia.BluetoothPrinter;

public class MyBluetooth {
    private BluetoothDevice device;
    private boolean isPrinterState;
    private BluetoothPrinter printer;
    private MyDialog myDialog;

    public BluetoothPrinter getPrinter() {
        return printer;
    }

    public  void setPrinter(BluetoothPrinter printer) {
        this.printer = printer;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public boolean isPrinterState() {
        return isPrinterState;
    }

    public void setPrinterState(boolean isPrinterState) {
        this.isPrinterState = isPrinterState;
    }

    public MyDialog getMyDialog() {
        return myDialog;
    }

    public void setMyDialog(MyDialog myDialog) {
        this.myDialog = myDialog;
    }

    private MyBluetooth(){
        //空实现
    }

    public static MyBluetooth getInstance(){
        return Bluetooth.myBluetooth;
    }

    private static class Bluetooth {
        private static final MyBluetooth myBluetooth = new MyBluetooth();
    }
}
