/*
 * Pairs a printer address with its BluetoothPrinter instance.
 */
package com.veltavo.zlbluetooth;

import com.calvotia.BluetoothPrinter;

public class PrintBean {
    private String address;

    private BluetoothPrinter printer;
}
