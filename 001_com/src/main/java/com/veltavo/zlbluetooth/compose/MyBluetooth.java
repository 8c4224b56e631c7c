/*
 * Process-wide singleton holding connected Bluetooth printers keyed by a type string. It also
 * holds a printer-state flag, a shared MyDialog and a Context. Address lookups first find the type
 * whose printer has that MAC, then use the type as the map key, so a printer is reachable by
 * either key. The receiver uses this to close and forget printers whose link drops.
 */
package com.veltavo.zlbluetooth.compose;

import android.content.Context;

import com.calvotia.BluetoothPrinter;

import java.util.HashMap;
import java.util.Map;

public class MyBluetooth {
    private BluetoothPrinter printer;
    private boolean isPrinterState;
    /**
     * One printer per type; putting the same type again replaces the earlier printer.
     */
    private Map<String, BluetoothPrinter> printerMap = new HashMap<>();
    private MyDialog myDialog;
    private Context context;

    public BluetoothPrinter getPrinterByType(String type) {
        return printerMap.get(type);
    }

    /**
     * Two steps: find the type for this MAC, then fetch by type. It yields null when no printer
     * matches.
     */
    public BluetoothPrinter getPrinterByAddress(String address) {
        return printerMap.get(getPrintType(address));
    }

    public void putPrinter(String type,BluetoothPrinter printer) {
        printerMap.put(type,printer);
    }

    public void removePrinterByType(String type) {
        printerMap.remove(type);
    }

    public void removePrinterByAddress(String address) {
        printerMap.remove(getPrintType(address));
    }

    private MyBluetooth() {
    }
    /**
     * The holder class creates the instance on first call, relying on JVM class initialization.
     */
    public static MyBluetooth getInstance() {
        return Bluetooth.myBluetooth;
    }

    private static class Bluetooth {
        private static final MyBluetooth myBluetooth = new MyBluetooth();
    }
    public void setPrinter(BluetoothPrinter printer) {
        this.printer = printer;
    }

    /**
     * Linear scan over the map; returns the type of the first printer whose MAC equals address, or
     * null. address must not be null.
     */
    public String getPrintType(String address){
        for(Map.Entry<String,BluetoothPrinter> entry : printerMap.entrySet()){
            if(address.equals(entry.getValue().getMacAddress())){
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean isPrinterState() {
        return isPrinterState;
    }

    public void setPrinterState(boolean printerState) {
        isPrinterState = printerState;
    }

    /**
     * Creates a MyDialog on first request and reuses it afterward.
     */
    public MyDialog getMyDialog() {
        if(myDialog==null){
            myDialog = new MyDialog();
        }
        return myDialog;
    }

    /**
     * Replaces the dialog and the stored Context together.
     */
    public void setMyDialog(MyDialog myDialog,Context context) {
        this.myDialog = myDialog;
        this.context =context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
