/*
 * Checks the exact bytes that reach Robolectric's Bluetooth socket when the receipt module prints.
 * Each test gets a fresh Host, the module created by name and one bonded printer. print()
 * registers a connected printer under the receipt key, sends a one-copy 58 mm job and waits for
 * answer 1. host.printed() then drains what was captured and resets it. The byte checks follow
 * ESC/POS framing: reset, alignment, size and bold, text, tail feeds, cut. The last two tests call
 * the number and table helpers directly.
 */
package com.veltavo.zlbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.calvotia.BluetoothPrinter;
import com.printer.bluetooth.android.PrinterType;
import com.printer.sdk.api.Table;
import com.printer.sdk.api.Utils;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule;
import com.veltavo.zlbluetooth.utils.PrintUtils;
import com.veltavo.zlbluetooth.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPrintTest {
    private Host host;
    private ZLBluetoothModule receipts;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        receipts = host.module("MyUniPlugin");
        device = host.phoneWithPrinter();
    }

    /**
     * Ints as bytes, strings as GBK.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            // An Integer part is narrowed to its low byte, so a value above 255 would wrap; any
            // part that is neither String nor Integer fails the cast.
            byte[] b = part instanceof String ? ((String) part).getBytes(Charset.forName("GBK")) : new byte[]{(byte) (int) part};
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    private JSONObject print(String templates) throws Exception {
        // tailLine 0 and no cutEsc keep feeds and the cut out of the bytes; waiting on answer 1
        // assumes nothing answered earlier in the test.
        JSONObject job = JSONObject.parseObject("{\"pageWidth\":\"58\",\"printNumber\":\"1\",\"tailLine\":\"0\",\"templates\":" + templates + "}");
        MyBluetooth.getInstance().putPrinter("小票", host.connectedPrinter(device));
        receipts.BTprint(job, host.callback());
        return host.answer(1);
    }

    @Test
    public void aReceiptPrintsEachLineTheTailAndTheCutForEveryCopy() throws Exception {
        SpUtil.putString(host.page, "BTAddress", Host.PRINTER);
        // The saved address makes afreshConBT reconnect, and that reconnect is answer 1, so the
        // print's answer is 2.
        receipts.afreshConBT(host.callback());
        host.answer(1);
        receipts.BTprint(JSONObject.parseObject("{\"pageWidth\":\"80\",\"printNumber\":\"2\",\"tailLine\":\"2\",\"cutEsc\":\"1\","
                + "\"templates\":[{\"content\":\"标题\",\"layout\":\"1\",\"bold\":\"1\",\"widthLevel\":\"1\",\"heightLevel\":\"1\"},"
                + "{\"content\":\"第二行\"}]}"), host.callback());

        assertEquals("打印完成", host.answer(2).getString("msg"));
        // ESC @ resets, ESC a 1 centres, GS ! 0x11 puts width level 1 in the high nibble and
        // height level 1 in the low one, and ESC E switches bold around the title. tailLine 2 adds
        // two newlines, GS V 1 cuts, and printNumber 2 sends the block twice.
        byte[] copy = bytes(0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x21, 0x11, 0x1B, 0x45, 1, "标题\n", 0x1B, 0x45, 0,
                0x1B, 0x61, 0, 0x1D, 0x21, 0, "第二行\n", "\n\n", 0x1D, 0x56, 1);
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        twice.write(copy);
        twice.write(copy);
        assertArrayEquals(twice.toByteArray(), host.printed());
    }

    @Test
    public void aBarcodeLineSendsCode128() throws Exception {
        assertEquals(200, print("[{\"content\":\"AB12\",\"isBarCode\":\"1\"}]").getIntValue("code"));
        byte[] sent = host.printed();
        // The first eight bytes are skipped. GS k 0x49 selects CODE128, and its length byte 6
        // counts the two-byte "{B" prefix plus the four content characters.
        assertArrayEquals(bytes(0x1D, 0x6B, 0x49, 6, "{BAB12"), Arrays.copyOfRange(sent, 8, sent.length));
    }

    @Test
    public void aQrCodeLineSendsItsBytesAsA2dCode() throws Exception {
        assertEquals(200, print("[{\"content\":\"hi\",\"isQRCode\":\"1\"}]").getIntValue("code"));
        byte[] sent = host.printed();
        // The data length follows as a low byte and a high byte, 2 and 0 for the two bytes of
        // "hi".
        assertArrayEquals(bytes(0x1D, 0x5A, 2, 0x1B, 0x5A, 0, (int) 'M', 6, 2, 0, "hi"), Arrays.copyOfRange(sent, 8, sent.length));
    }

    @Test
    public void aLogoLineSendsRasterRowsNoWiderThanThePage() throws Exception {
        // The bitmap is 800 dots wide, wider than the page. Byte 9 shows a row of 48 bytes, which
        // is 384 dots, and byte 10 is 0xFF because eight black dots set all eight bits.
        Bitmap logo = Bitmap.createBitmap(800, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        String content = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        assertEquals("打印完成", print("[{\"content\":\"" + content + "\",\"isLogo\":\"1\"}]").getString("msg"));
        byte[] sent = host.printed();
        assertEquals(0x16, sent[8]);
        assertEquals(384 / 8, sent[9]);
        assertEquals((byte) 0xFF, sent[10]);
    }

    @Test
    public void aBadImageAClosedPrinterOrNoPrintCountAnswers401() throws Exception {
        // The three failures land in order as answers 1, 2 and 3: content that is not a usable
        // image, a printer object that was never opened, and a job with no printNumber.
        assertEquals("图片无法识别", print("[{\"content\":\"bm90IGFuIGltYWdl\",\"isLogo\":\"1\"}]").getString("msg"));

        BluetoothPrinter closed = new BluetoothPrinter(device);
        new PrintUtils().printModel(Collections.emptyList(), closed, 0, "58", "0", 1, entity -> host.answers.add(new JSONObject()
                .fluentPut("code", entity.getCode()).fluentPut("msg", entity.getMsg())));
        assertEquals("打印机未连接", host.answer(2).getString("msg"));

        receipts.BTprint(JSONObject.parseObject("{\"pageWidth\":\"58\",\"templates\":[]}"), host.callback());
        assertEquals(401, host.answer(3).getIntValue("code"));
    }

    @Test
    public void withBluetoothOffOrNoPrinterNothingPrints() throws Exception {
        // Host's constructor removed both printer types, so nothing is registered. The connect
        // message comes while Bluetooth is on; the open-Bluetooth message comes only after the
        // adapter is disabled.
        receipts.BTprint(new JSONObject(), host.callback());
        assertEquals("打印失败，请连接蓝牙打印机后打印", host.answer(1).getString("msg"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        receipts.BTprint(new JSONObject(), host.callback());
        assertEquals("请打开蓝牙", host.answer(2).getString("msg"));
    }

    @Test
    public void stringToIntReadsMissingOrNonNumericAsZero() {
        assertEquals(0, PrintUtils.StringToInt(""));
        assertEquals(0, PrintUtils.StringToInt(null));
        assertEquals(0, PrintUtils.StringToInt("x"));
        // A leading space is ignored.
        assertEquals(3, PrintUtils.StringToInt(" 3"));
    }

    @Test
    public void tableTextWrapsALongCellAndTheTitleImageIsAsWideAsThePaper() {
        // With widths 8, 4 and 8, "Orange" is padded to 8, quantity and price fill their columns,
        // and "juice" wraps. With a 4-wide first column, only the first Chinese character stays on
        // line one.
        Table table = new Table(",", Collections.singletonList("Orange juice,2,10.00"), new int[]{8, 4, 8}, false);
        String[] lines = Utils.getTableText(table, PrinterType.T5).split("\n");
        assertEquals("Orange     2   10.00", lines[0]);
        assertEquals("juice", lines[1].trim());
        table = new Table(",", Collections.singletonList("葡萄酒,2,10.00"), new int[]{4, 4, 8}, false);
        lines = Utils.getTableText(table, PrinterType.T5).split("\n");
        assertEquals("葡     2   10.00", lines[0]);
        assertEquals("萄酒", lines[1].trim());

        assertEquals(PrinterType.T5.getPaperWidth(), Utils.getTitleImage(PrinterType.T5, "小店", null, "欢迎光临").getWidth());
    }
}
