package com.veltavo.zlbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule2;
import com.veltavo.zlbluetooth.utils.BQJPrintUtils;
import com.veltavo.zlbluetooth.utils.DeviceType;
import com.veltavo.zlbluetooth.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {
    private static final String TEXT = "{\"isBarCode\":0,\"text\":\"苹果\",\"directionX\":2,\"directionY\":3,\"angle\":\"0\",\"font\":\"2,2\"}";
    private static final String BARCODE = "{\"isBarCode\":1,\"text\":\"690123\",\"barcodesize\":\"2,4\",\"height\":\"60\","
            + "\"directionX\":2,\"directionY\":10,\"angle\":\"90\"}";
    private Host host;
    private ZLBluetoothModule2 labels;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        labels = host.module("MyUniPlugin-TagPrint");
        device = host.phoneWithPrinter();
    }

    private static JSONObject job(String brand, String labelrow, String... items) {
        return JSON.parseObject("{\"brand\":\"" + brand + "\",\"width\":\"40\",\"height\":\"30\",\"number\":\"1\",\"labelrow\":\""
                + labelrow + "\",\"labelinterval\":\"2\",\"content\":[{\"printTicketNums\":\"2\",\"labelTemplate\":["
                + String.join(",", items) + "]}]}");
    }

    private String print(JSONObject job, String charset) throws Exception {
        MyBluetooth.getInstance().putPrinter("标签", host.connectedPrinter(device));
        int answer = host.answers.size() + 1;
        labels.BTprint(job, host.callback());
        assertEquals("打印完成", host.answer(answer).getString("msg"));
        return new String(host.printed(), Charset.forName(charset));
    }

    @Test
    public void aXinyeLabelSendsTsplWithTheItemsInDots() throws Exception {
        SpUtil.putString(host.page, "BTAddress2", Host.PRINTER);
        labels.afreshConBT(host.callback());
        host.answer(1);
        JSONObject job = job("XINYE", "", TEXT, BARCODE);
        job.put("number", "3");
        labels.BTprint(job, host.callback());

        assertEquals("打印完成", host.answer(2).getString("msg"));
        assertEquals("SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0,0\r\nREFERENCE 0,0\r\nSET TEAR ON\r\nCLS\r\n"
                + "TEXT 16,24,\"TSS24.BF2\",0,2,2,\"苹果\"\r\nBARCODE 16,80,\"128\",60,1,90,2,4,\"690123\"\r\n"
                + "PRINT 6,1\r\nSOUND 2,100\r\n", new String(host.printed(), Charset.forName("GB18030")));
    }

    @Test
    public void labelsInColumnsRepeatEachItemOnAPageAsWideAsAllOfThem() throws Exception {
        String sent = print(job("JIABO", "3", TEXT), "GB18030");
        assertTrue(sent.startsWith("SIZE 124 mm,30 mm\r\nGAP 2 mm,0 mm\r\n"));
        assertTrue(sent.contains("TEXT 16,24,\"TSS24.BF2\",0,2,2,\"苹果\"\r\nTEXT 352,24,\"TSS24.BF2\",0,2,2,\"苹果\"\r\n"
                + "TEXT 688,24,\"TSS24.BF2\",0,2,2,\"苹果\"\r\nPRINT 2,1\r\n"));
    }

    @Test
    public void aLedenLabelIsOneDplJob() throws Exception {
        String sent = print(job("LEDEN", "", TEXT, BARCODE), "GB18030");
        assertEquals("\u0002N\r\n\u0002Kw0320\r\n\u0002c0240\r\n\u0002L\r\nA2\r\n1922103" + "00240016苹果\r\n"
                + "4E4206000800016690123\r\nQ0002\r\nE\r\n", sent);
    }

    @Test
    public void aHanyinLabelIsOneCpclPage() throws Exception {
        String sent = print(job("HANYIN", "", TEXT, BARCODE), "GB2312");
        assertTrue(sent.startsWith("! 0 200 200 240 2\r\nT 8 0 16 24 苹果\r\n"));
        assertTrue(sent.contains("VBARCODE 128 1 1 60 16 80 690123\r\n"));
        assertTrue(sent.endsWith("FORM\r\nPRINT\r\n"));
    }

    @Test
    public void aBplaLabelCountsRowsFromTheBottomAndRepeatsRotatedItemsInColumns() throws Exception {
        String sent = print(job("BPLA", "", TEXT), "GB2312");
        assertTrue(sent.contains("\u0002Kw0320\r\n"));
        assertTrue(sent.contains("12220000216" + "0016苹果\r\n"));
        assertTrue(sent.endsWith("Q0002\r\nE\r\n"));

        sent = print(job("BPLA", "2", TEXT, BARCODE), "GB2312");
        assertTrue(sent.contains("\u0002Kw0656\r\n"));
        assertTrue(sent.contains("12220000216" + "0352苹果\r\n"));
        assertTrue(sent.contains("2E4206001000016690123\r\n2E4206001000352690123\r\n"));
    }

    @Test
    public void anUnknownBrandSendsNothing() throws Exception {
        assertEquals("", print(job("OTHER", "", TEXT), "GB18030"));
    }

    @Test
    public void theTestLabelAndThePriceTagReachTheSetPrinter() throws Exception {
        BQJPrintUtils utils = BQJPrintUtils.getInstance();
        utils.setBluetoothPrinter(host.connectedPrinter(device));
        utils.sendLableTest();
        assertTrue(new String(host.printed(), Charset.forName("GB18030")).contains("\"欢迎使用标签打印机\"\r\nPRINT 1,1\r\n"));

        JSONObject item = JSON.parseObject(TEXT);
        utils.BJQPrintTemplet(JSON.parseArray("[" + item + "]", TemplateContentEntity.LabelTemplateBean.class), "价签", "40", "30", 1);
        String sent = new String(host.printed(), Charset.forName("GB18030"));
        assertTrue(sent.contains("BLINE 32 mm,0 mm\r\nDIRECTION 1,0\r\n"));
        assertTrue(sent.endsWith("PRINT 1\r\nSOUND 2,100\r\nCASHDRAWER 1,255,255\r\n"));
    }

    @Test
    public void deviceTypesAreFoundByTheirCode() {
        assertEquals(DeviceType.Label_Printer, DeviceType.getEnum("1"));
        assertNull(DeviceType.getEnum("9"));
    }
}
