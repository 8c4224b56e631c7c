/*
 * A printer reached over Bluetooth serial, used in two phases: openConnection connects on its own
 * daemon thread, and the write methods then send ESC/POS byte commands on the caller's thread. The
 * two phases share the socket, the output stream and the connected flag; each is published through
 * a volatile field, and close goes through one synchronized step. Connection progress goes to the
 * optional Handler as a message code. A write is only possible once the connected message has
 * arrived, and after a close it answers false.
 */
package com.calvotia;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.printer.bluetooth.android.PrinterType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A printer reached over Bluetooth's serial port profile. The connection state goes to the handler
 * as msg.what: 100 connecting, 101 connected, 102 connect failed, 103 closed. Commands are written
 * to the socket on the caller's thread; each answers false when nothing could be sent.
 */
public class BluetoothPrinter {
    private static final String TAG = "BluetoothPrinter";
    /**
     * The RFCOMM service record UUID that the connect thread opens.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_CONNECTING = 100;
    public static final int STATE_CONNECTED = 101;
    public static final int STATE_CONNECT_FAILED = 102;
    public static final int STATE_CLOSED = 103;
    /**
     * setPrinter command: alignment, 0 left, 1 centre, 2 right.
     */
    public static final int COMM_ALIGN = 13;

    private final BluetoothDevice device;
    private Handler handler;
    private boolean autoReceiveData;
    /**
     * printText uses this until setEncoding replaces it.
     */
    private String encoding = "GBK";
    private PrinterType currentPrintType;
    /**
     * These three fields are volatile because the connect thread sets them and the caller's thread
     * reads them.
     */
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private volatile boolean connected;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public String getMacAddress() {
        return device.getAddress();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * When on, the socket is read for as long as it is open, so a link that drops is noticed.
     */
    public void setAutoReceiveData(boolean autoReceiveData) {
        this.autoReceiveData = autoReceiveData;
    }

    public boolean isConnected() {
        return connected;
    }

    public void openConnection() {
        sendState(STATE_CONNECTING);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stream is set before connected turns true. Anyone who sees isConnected
                    // as true therefore also finds a stream to write to.
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    out = socket.getOutputStream();
                    connected = true;
                } catch (Exception e) {
                    Log.e(TAG, "连接失败", e);
                    sendState(STATE_CONNECT_FAILED);
                    return;
                }
                sendState(STATE_CONNECTED);
                // The read loop blocks this worker thread for as long as the link lives. Without
                // it, a dropped link is only noticed when a write fails.
                if (autoReceiveData) {
                    receive();
                }
            }
        });
        // A daemon thread does not keep the process alive while it is blocked in connect or read.
        thread.setDaemon(true);
        thread.start();
    }

    private void receive() {
        byte[] buffer = new byte[256];
        try {
            InputStream in = socket.getInputStream();
            while (in.read(buffer) != -1) {
                Log.v(TAG, "收到打印机数据");
            }
        } catch (IOException e) {
            Log.v(TAG, "连接已断开");
        }
        // This runs both on end of stream and on a read error, so either way of losing the link
        // reports it.
        closed();
    }

    public void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "关闭连接失败", e);
            }
        }
        // The receive thread also reaches closed() when the socket shuts. The guard inside
        // closed() makes sure only the first caller sends STATE_CLOSED.
        closed();
    }

    /**
     * This is synchronized and checks connected first, so STATE_CLOSED is sent at most once per
     * connection. A second call finds connected false and does nothing.
     */
    private synchronized void closed() {
        if (connected) {
            connected = false;
            out = null;
            sendState(STATE_CLOSED);
        }
    }

    private void sendState(int state) {
        if (handler != null) {
            handler.obtainMessage(state).sendToTarget();
        }
    }

    private boolean write(byte[] data) {
        // The stream is copied into a local first, because closed() may set out to null on another
        // thread between the check and the write.
        OutputStream stream = out;
        if (stream == null) {
            return false;
        }
        try {
            stream.write(data);
            stream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "发送失败", e);
            return false;
        }
    }

    /**
     * ESC @: clears the printer's settings.
     */
    public boolean init() {
        return write(new byte[]{0x1B, 0x40});
    }

    /**
     * The charset printText encodes with.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setCurrentPrintType(PrinterType printType) {
        this.currentPrintType = printType;
    }

    public boolean setPrinter(int command, int value) {
        switch (command) {
            case COMM_ALIGN:
                // Only the low byte of value is sent.
                return write(new byte[]{0x1B, 0x61, (byte) value});
            default:
                return false;
        }
    }

    /**
     * GS !: character width and height magnification, 0 for normal size.
     */
    public boolean setCharacterMultiple(int width, int height) {
        // Width goes in the high nibble and height in the low one. For example, width 2 and height
        // 3 give (2 << 4) | 3 = 0x23.
        return write(new byte[]{0x1D, 0x21, (byte) (width << 4 | height)});
    }

    public boolean printText(String text) {
        // An unknown encoding name makes Charset.forName throw an IllegalArgumentException
        // subclass instead of returning false.
        return write(text.getBytes(Charset.forName(encoding)));
    }

    public boolean printByteData(byte[] data) {
        return write(data);
    }
}
