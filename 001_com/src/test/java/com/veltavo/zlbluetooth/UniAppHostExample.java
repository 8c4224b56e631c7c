/*
 * Walks one session through both modules as a page would: read the Bluetooth state, pick the
 * printer in each settings dialog, print a receipt and a label, then close. Each call adds one
 * answer to host.answers, so the running count n names the answer to wait for. host.printed()
 * resets its buffer, so each print shows only its own job's bytes. Nothing is asserted; everything
 * is written to standard output for reading.
 */
package com.veltavo.zlbluetooth;

import com.alibaba.fastjson.JSONObject;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

/**
 * Runs the ZLBluetooth plug-in as the uni-app host would on a phone with one bonded printer:
 * calls the modules as a page does, taps the printer in the dialog as the user does, and prints
 * each answer and what reached the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
    /**
     * A 58 mm receipt with one copy, two tail lines and a cut: a centred bold double-size title, a
     * total line and a barcode line.
     */
    private static final String RECEIPT = "{\"pageWidth\":\"58\",\"printNumber\":\"1\",\"tailLine\":\"2\",\"cutEsc\":\"1\","
            + "\"templates\":[{\"content\":\"小票标题\",\"layout\":\"1\",\"bold\":\"1\",\"widthLevel\":\"1\",\"heightLevel\":\"1\"},"
            + "{\"content\":\"合计: 12.50\"},{\"content\":\"NO20260001\",\"isBarCode\":\"1\"}]}";
    /**
     * One 40 by 30 XINYE label, printed once, with a text item and a barcode item.
     */
    private static final String LABEL = "{\"brand\":\"XINYE\",\"width\":\"40\",\"height\":\"30\",\"number\":\"1\","
            + "\"content\":[{\"printTicketNums\":\"1\",\"labelTemplate\":[{\"isBarCode\":0,\"text\":\"苹果 5.00元\","
            + "\"directionX\":2,\"directionY\":2,\"angle\":\"0\",\"font\":\"1,1\"},{\"isBarCode\":1,\"text\":\"690123\","
            + "\"barcodesize\":\"2,4\",\"height\":\"60\",\"directionX\":2,\"directionY\":10,\"angle\":\"0\"}]}]}";

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.phoneWithPrinter();
        ZLBluetoothModule receipts = host.module("MyUniPlugin");
        ZLBluetoothModule2 labels = host.module("MyUniPlugin-TagPrint");
        int n = 0;

        receipts.getBTState(host.callback());
        show("MyUniPlugin.getBTState", host.answer(++n));
        receipts.BTsetting(host.callback());
        // tapPrinter must follow BTsetting, because it idles the main looper until the dialog's
        // list exists and then clicks its first row. The settings answer arrives only after that
        // tap.
        host.tapPrinter();
        show("MyUniPlugin.BTsetting, printer tapped", host.answer(++n));
        receipts.BTprint(JSONObject.parseObject(RECEIPT), host.callback());
        show("MyUniPlugin.BTprint", host.answer(++n));
        System.out.println("  printer got: " + readable(host.printed()));

        labels.BTsetting(host.callback());
        host.tapPrinter();
        show("MyUniPlugin-TagPrint.BTsetting, printer tapped", host.answer(++n));
        labels.BTprint(JSONObject.parseObject(LABEL), host.callback());
        show("MyUniPlugin-TagPrint.BTprint", host.answer(++n));
        System.out.println("  printer got: " + readable(host.printed()));

        labels.closeBT(host.callback());
        show("MyUniPlugin-TagPrint.closeBT", host.answer(++n));
    }

    private static void show(String call, JSONObject answer) {
        System.out.println(call + " -> " + answer);
    }

    /**
     * Text as text (GBK), every other byte in hex.
     */
    private static String readable(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // A lead byte from 0x81 to 0xFE followed by a byte of at least 0x40 is read as one
            // two-byte GBK character, and i++ skips the second byte. An ESC byte, for example,
            // shows as [1B].
            if (b >= 0x81 && b <= 0xFE && i + 1 < bytes.length && (bytes[i + 1] & 0xFF) >= 0x40) {
                text.append(new String(bytes, i++, 2, Charset.forName("GBK")));
            } else if (b >= 0x20 && b < 0x7F) {
                text.append((char) b);
            } else {
                text.append(String.format("[%02X]", b));
            }
        }
        return text.toString();
    }
}
