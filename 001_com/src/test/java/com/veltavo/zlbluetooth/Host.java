package com.veltavo.zlbluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calvotia.BluetoothPrinter;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothAppHookProxy;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The uni-app host's part on Robolectric: the plug-in started, a page, the phone's Bluetooth, the
 * modules created by name, and the user's taps. The printer is Robolectric's Bluetooth socket.
 */
public class Host {
    public static final String PRINTER = "00:11:22:33:44:55";
    public final Activity page;
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public Host() {
        // MyBluetooth is shared through getInstance, so both printer slots are emptied first and
        // no printer put by an earlier test is still held here.
        MyBluetooth.getInstance().removePrinterByType(Config.PRINT_TYPE.receipts);
        MyBluetooth.getInstance().removePrinterByType(Config.PRINT_TYPE.TAG);
        // The page is built and set up before the plug-in starts, since the plug-in is started
        // with the page's application.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Started as the host starts it, before any module is created by name.
        new ZLBluetoothAppHookProxy().onCreate(page.getApplication());
    }

    /**
     * The runtime permission granted and Bluetooth on with one bonded printer.
     */
    public BluetoothDevice phoneWithPrinter() {
        // Bluetooth on Android 12 and later asks for this runtime permission before bonded devices
        // can be used.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("Printer");
        // Keep this the only bonded device: sink() reads the first one, and tapPrinter clicks the
        // first row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) throws ReflectiveOperationException {
        // Unchecked: the caller's type must match the module registered under the name, or the
        // assignment throws ClassCastException.
        return (T) UniSDKEngine.createModule(name, page);
    }

    public UniJSCallback callback() {
        // Every answer must be a JSONObject, or this cast throws.
        return data -> answers.add((JSONObject) data);
    }

    /**
     * Runs the page's main thread until the n-th answer has come, keeping what reaches the printer.
     */
    public JSONObject answer(int n) throws Exception {
        // After 10 s the loop gives up; answers.get then throws IndexOutOfBoundsException if fewer
        // than n answers came.
        long deadline = System.currentTimeMillis() + 10000;
        PipedInputStream sink = sink();
        byte[] buffer = new byte[1024];
        while (true) {
            boolean answered = answers.size() >= n;
            int available = sink == null ? 0 : sink.available();
            // Bytes are drained before an answer is returned, so what was printed before the
            // answer is always kept.
            if (available > 0) {
                // available is above zero here, so the read does not block.
                printed.write(buffer, 0, sink.read(buffer, 0, Math.min(available, buffer.length)));
            } else if (answered || System.currentTimeMillis() > deadline) {
                return answers.get(n - 1);
            } else {
                // Runs the tasks posted to the main thread, then lets other threads write.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }
    }

    /**
     * Taps the printer's row in the dialog that BTsetting showed.
     */
    public void tapPrinter() {
        // Runs the posted work so the dialog and its list exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = MyBluetooth.getInstance().getMyDialog().getView().findViewById(R.id.item_list);
        // No layout pass has run yet, so without this getChildAt(0) is null.
        layOut(list);
        list.getChildAt(0).performClick();
    }

    /**
     * Measures and lays out a device list on a phone-sized screen, so its rows exist.
     */
    public static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
    }

    /**
     * A printer opened on the device as the modules open one, once it is connected.
     */
    public BluetoothPrinter connectedPrinter(BluetoothDevice device) throws InterruptedException {
        BluetoothPrinter printer = new BluetoothPrinter(device);
        printer.openConnection();
        // Waits at most 1000 × 5 ms = 5 s, and returns the printer even if it never connected.
        for (int i = 0; i < 1000 && !printer.isConnected(); i++) {
            Thread.sleep(5);
        }
        return printer;
    }

    /**
     * What has reached the printer since the last call.
     */
    public byte[] printed() throws IOException {
        PipedInputStream sink = sink();
        while (sink != null && sink.available() > 0) {
            // One byte at a time. available is above zero, so read does not block.
            printed.write(sink.read());
        }
        byte[] bytes = printed.toByteArray();
        // Emptied so the next call returns only bytes sent after this one.
        printed.reset();
        return bytes;
    }

    private PipedInputStream sink() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off or nothing bonded there is no sink, and callers read nothing.
        if (!adapter.isEnabled() || adapter.getBondedDevices().isEmpty()) {
            return null;
        }
        BluetoothDevice device = adapter.getBondedDevices().iterator().next();
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    }
}
