/*
 * Turns a list of receipt templates into ESC/POS writes on a connected BluetoothPrinter and
 * reports the outcome through a callback. printModel loops over the copies; each copy resets the
 * printer and runs printTemplate on every template in order. printTemplate chooses between
 * barcode, 2-D code, logo and plain text, wrapping the item in its alignment, size and bold
 * settings. Every write result goes through send, so the first failed write stops the job and
 * becomes a fail response.
 */
package com.veltavo.zlbluetooth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calvotia.BluetoothPrinter;
import com.printer.bluetooth.android.PrinterType;
import com.printer.sdk.api.Utils;
import com.veltavo.zlbluetooth.Config;
import com.veltavo.zlbluetooth.ResponseEntity;
import com.veltavo.zlbluetooth.TemplatesBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Prints receipt templates as ESC/POS: one line per template, then the tail lines and the cut.
 */
public class PrintUtils {
    /**
     * These are the type selectors passed to Utils.getBarCodeText for the two code kinds.
     */
    private static final byte CODE128 = 0x49;
    private static final byte QR_CODE = 0x66;

    public interface PrintModelCallBack {
        void result(ResponseEntity responseEntity);
    }

    /**
     * @param pageWidth "58" or "80" mm of paper
     * @param cutEsc    "1" to cut the paper after each copy
     */
    public void printModel(List<TemplatesBean> templates, BluetoothPrinter printer, int tailLine, String pageWidth,
                           String cutEsc, int printNumber, PrintModelCallBack callBack) {
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            // Missing and disconnected printers are reported through the same fail path as a
            // failed write.
            if (printer == null || !printer.isConnected()) {
                throw new IOException("打印机未连接");
            }
            // Any pageWidth other than "80", including null, selects the 58 mm type with 384 dots.
            PrinterType printerType = "80".equals(pageWidth) ? PrinterType.T9 : PrinterType.T5;
            printer.setEncoding("GBK");
            // A printNumber of 0 or less prints nothing but still reports success.
            for (int copy = 0; copy < printNumber; copy++) {
                // Resetting at the start of every copy clears the bold, size and alignment left by
                // the previous copy.
                send(printer.init());
                for (TemplatesBean template : templates) {
                    printTemplate(printer, template, printerType);
                }
                for (int i = 0; i < tailLine; i++) {
                    send(printer.printText("\n"));
                }
                if ("1".equals(cutEsc)) {
                    send(printer.printByteData(new byte[]{0x1D, 0x56, 0x01}));
                }
            }
            responseEntity.setCode(Config.Response_CODE.success);
            responseEntity.setMsg("打印完成");
        } catch (IOException | IllegalArgumentException e) {
            responseEntity.setCode(Config.Response_CODE.fail);
            responseEntity.setMsg(e.getMessage());
        }
        // The callback is invoked once on both the success and the fail path.
        callBack.result(responseEntity);
    }

    private void printTemplate(BluetoothPrinter printer, TemplatesBean template, PrinterType printerType) throws IOException {
        boolean bold = "1".equals(template.getBold());
        // A missing or non-numeric layout becomes 0, which is left alignment.
        send(printer.setPrinter(BluetoothPrinter.COMM_ALIGN, StringToInt(template.getLayout())));
        send(printer.setCharacterMultiple(StringToInt(template.getWidthLevel()), StringToInt(template.getHeightLevel())));
        if (bold) {
            // Bold is switched on only around this item and switched off at the end of the method,
            // so it never leaks into the next template.
            send(printer.printByteData(new byte[]{0x1B, 0x45, 0x01}));
        }
        String content = template.getContent() == null ? "" : template.getContent();
        if ("1".equals(template.getIsBarCode())) {
            send(printer.printByteData(Utils.getBarCodeText(CODE128, printerType, content, 0, 0, 0)));
        } else if ("1".equals(template.getIsQRCode())) {
            // the 2-D code command takes its data as comma-separated byte values
            StringBuilder data = new StringBuilder();
            // The bytes are masked to the range 0 to 255. For example, "AB" gives "65,66", and a
            // UTF-8 byte of -28 is written as 228.
            for (byte b : content.getBytes(StandardCharsets.UTF_8)) {
                data.append(data.length() == 0 ? "" : ",").append(b & 0xFF);
            }
            // version 0 (fit the data), error correction M, module size 6
            send(printer.printByteData(Utils.getBarCodeText(QR_CODE, printerType, data.toString(), 0, 'M', 6)));
        } else if ("1".equals(template.getIsLogo())) {
            send(printer.printByteData(Utils.bitmap2PrinterBytes(logo(content, printerType), 0)));
        } else {
            send(printer.printText(content + "\n"));
        }
        if (bold) {
            send(printer.printByteData(new byte[]{0x1B, 0x45, 0x00}));
        }
    }

    /**
     * Decodes a base64 image and shrinks it to the paper width when it is wider.
     */
    private Bitmap logo(String base64, PrinterType printerType) {
        // Malformed base64 throws IllegalArgumentException, which printModel reports as a fail.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("图片无法识别");
        }
        int width = printerType.getPaperWidth();
        if (bitmap.getWidth() > width) {
            // The height is scaled by the same ratio: 768 by 200 on 384-dot paper gives 384 by
            // 100. The Math.max(1) keeps a very wide, thin image from getting height 0.
            bitmap = Utils.zoomBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()));
        }
        return bitmap;
    }

    /**
     * This turns the printer's boolean answer into an exception, so the copy loops stop at the
     * first failure.
     */
    private static void send(boolean sent) throws IOException {
        if (!sent) {
            throw new IOException("打印失败，打印机已断开");
        }
    }

    /**
     * An empty, missing or non-numeric value is 0.
     */
    public static int StringToInt(String value) {
        // The value is trimmed first, so " 12 " gives 12, while "1.5" or null gives 0.
        try {
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * ESC M: the ASCII character font, 0 for the normal size, 1 for the small one.
     */
    public static void ascIIFontSize(BluetoothPrinter printer, int size) {
        printer.printByteData(new byte[]{0x1B, 0x4D, (byte) size});
    }
}
