/*
 * Builds label print jobs from template elements and sends the resulting bytes to a Bluetooth
 * printer through one shared instance. Each print method creates a fresh command builder
 * (LabelPrintCommand or BPLAPrintUtils) and writes the page setup. It then walks the template
 * list, adding a barcode or text item per element and converting millimetre positions to printer
 * dots at 8 per millimetre. The finished command becomes a byte array handed to
 * selectPrintCMethod, which forwards it to the printer given by setBluetoothPrinter, so that
 * setter must be called before any job is sent.
 */
package com.veltavo.zlbluetooth.utils;

import android.text.TextUtils;

import com.gprinter.command.EscCommand;
import com.gprinter.command.GpUtils;
import com.calvotia.BluetoothPrinter;
import com.veltavo.zlbluetooth.TemplateContentEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class BQJPrintUtils {

    private String TAG = this.getClass().getSimpleName();
    private static BQJPrintUtils bqjPrintUtils = null;
    private static Object object = new Object();

    private BQJPrintUtils() {

    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops a
     * thread that was waiting on the lock from creating another one after the first thread has
     * done so.
     */
    public static BQJPrintUtils getInstance() {
        if (bqjPrintUtils == null) {
            synchronized (object) {
                if (bqjPrintUtils == null) {
                    bqjPrintUtils = new BQJPrintUtils();
                }
            }
        }
        return bqjPrintUtils;
    }

    private static final int REQUEST_PRINT_LABEL = 0xfd;
    private static final int REQUEST_PRINT_RECEIPT = 0xfc;
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;
    private int mPrinterIndex = 0;

    private int usbPrintIndex = 0;
    private int enterPrinterIndex = 1;
    private int BJQPrinterIndex = 2;

    private Map<String, Integer> deviceIndexMap = new HashMap<>();

    /**
     * Stores the printer that selectPrintCMethod writes to; passing null makes later jobs be
     * discarded rather than fail.
     */
    public void setBluetoothPrinter(BluetoothPrinter bluetoothPrinter) {
        this.bluetoothPrinter = bluetoothPrinter;
    }

    private BluetoothPrinter bluetoothPrinter;

    /**
     * Sends a fixed 40 x 30 mm test label with one line of text and a beep, using the same setup
     * sequence as BQPrintTemplet; the text position 150,150 is given directly in dots, not
     * converted from millimetres.
     */
    public void sendLableTest() {
        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.addSize(40, 30);
        labelPrintCommand.addGap(2);
        labelPrintCommand.addDirection(LabelPrintCommand.DIRECTION.FORWARD, LabelPrintCommand.MIRROR.NORMAL);
        labelPrintCommand.addReference(0, 0);
        labelPrintCommand.addTear(EscCommand.ENABLE.ON);
        labelPrintCommand.addCls();
        labelPrintCommand.addText(150, 150, LabelPrintCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelPrintCommand.ROTATION.ROTATION_0,
                LabelPrintCommand.FONTMUL.MUL_1, LabelPrintCommand.FONTMUL.MUL_1,
                "欢迎使用标签打印机");
        labelPrintCommand.addPrint(1, 1);
        labelPrintCommand.addSound(2, 100);
        Vector<Byte> bytes = labelPrintCommand.getCommand();
        // Unboxes the Vector<Byte> into a primitive array, the form printByteData is given.
        byte[] byte_data = ArrayUtils.toPrimitive(bytes.toArray(new Byte[bytes.size()]));
        selectPrintCMethod(byte_data);

    }

    /**
     * Single delivery point for the jobs built here; with no printer set the bytes are discarded
     * and no error is reported.
     */
    public void selectPrintCMethod(byte[] label_print_cmd_byte) {
        if (bluetoothPrinter != null) {
            bluetoothPrinter.printByteData(label_print_cmd_byte);
        }
    }

    /**
     * Prints a row of printBulkCount copies of the template by widening the page to cover the
     * whole row and repeating every element once per copy, with its X shifted by one pitch (gap
     * plus label width). width and height must parse as integers, or NumberFormatException is
     * thrown before anything is sent.
     */
    public void BQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,String name, String width, String height, int blackPaper, int printBulkCount, int label_interval_mm) {

        int label_width = Integer.parseInt(width);

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        // Row width is one label plus (count - 1) pitches: width 40, count 3 and gap 2 give 40 + 2
        // * 42 = 124 mm; a count of 1 gives just the label width.
        labelPrintCommand.addSize(label_width + (printBulkCount - 1) * (label_interval_mm+ label_width), Integer.parseInt(height));  // 标签纸尺寸选择
        labelPrintCommand.addGap(label_interval_mm);                          // 标签纸间距
        labelPrintCommand.addDirection(LabelPrintCommand.DIRECTION.FORWARD, LabelPrintCommand.MIRROR.NORMAL);   // 标签纸方向选择
        labelPrintCommand.addReference(0, 0);                     // 参考点选择
        labelPrintCommand.addTear(EscCommand.ENABLE.ON);          // 撕标纸设置
        labelPrintCommand.addCls();                               // 清除所有复制到打印机内存的标签



        for (TemplateContentEntity.LabelTemplateBean templateBean : labelTemplateBeans) {
            if (templateBean.getIsBarCode() == 1) {
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    // barcodesize must hold two comma-separated integers, used as the last two
                    // numeric arguments to add1DBarcode; with fewer parts, indexing [1] throws.
                    String[] barcodeSizes = templateBean.getBarcodesize().split(",");
                    for (int i = 0; i < printBulkCount; i++) {
                        // X for copy i is the element's X plus i pitches, then converted to dots:
                        // element X 5 mm, width 40, gap 2 and copy 2 give 5 + 2 * 42 = 89 mm,
                        // which is 712 dots. The height string is passed as is, without
                        // conversion.
                        labelPrintCommand.add1DBarcode(millimeterToPoint(templateBean.getDirectionX() + i * (label_interval_mm+ label_width)),
                            millimeterToPoint(templateBean.getDirectionY()),
                            LabelPrintCommand.BARCODETYPE.CODE128,
                            Integer.parseInt(templateBean.getHeight()),
                            LabelPrintCommand.READABEL.EANBEL,
                            LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(templateBean.getAngle())),
                            Integer.parseInt(barcodeSizes[0]),
                            Integer.parseInt(barcodeSizes[1]),
                            templateBean.getText());
                    }
                }
            } else {
                // Unlike barcodes, text elements are added even when their text is empty; font
                // must hold two comma-separated values, fed to the two FONTMUL arguments.
                String[] fonts = templateBean.getFont().split(",");
                 for (int i = 0; i < printBulkCount; i++) {
                labelPrintCommand.addText(millimeterToPoint(templateBean.getDirectionX() + i*(label_interval_mm+ label_width)),
                             millimeterToPoint(templateBean.getDirectionY()),
                             LabelPrintCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                             LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(templateBean.getAngle())),
                            LabelPrintCommand.FONTMUL.getFONTMUL(fonts[0]),
                            LabelPrintCommand.FONTMUL.getFONTMUL(fonts[1]),
                            templateBean.getText());
                }
            }
        }



        labelPrintCommand.addPrint(blackPaper, 1);            // 打印标签
        labelPrintCommand.addSound(2, 100);                   // 打印标签后 蜂鸣器响声

        // Flattens the accumulated command vector into the byte array the printer call takes.
        byte[] dataStr = GpUtils.ByteTo_byte(labelPrintCommand.getCommand());
        selectPrintCMethod(dataStr);
    }

    public void LD_BQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,String name, String width, String height, int blackPaper, int printBulkCount, int label_interval_mm) {

        int label_width = Integer.parseInt(width);

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.startJob();
         labelPrintCommand.addDef(millimeterToPoint(label_width + (printBulkCount - 1) * (label_interval_mm+ label_width)), millimeterToPoint(Integer.parseInt(height)));
        // 设置标签宽 = 单张宽 + (标签数量 - 1) * (间距 + 单张宽)，宽高均为毫米 * 8 点
         labelPrintCommand.addStart();



    }

    /**
     * Builds the template in a different command set: the page is opened with startJob, addDef and
     * addStart and closed with addQTY, addEnd and endJob, and elements must be added between those
     * two groups. Positions pass through getDot and angles through getAngle as strings, count is
     * sent through addQTY, and no multi-copy row is built.
     */
    public void LD_BQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,String name, String width, String height, int count) {

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.startJob();
        labelPrintCommand.addDef(millimeterToPoint(Integer.parseInt(width)), millimeterToPoint(Integer.parseInt(height)));
        // 设置标签宽高（毫米 * 8 点）
        labelPrintCommand.addStart();



        for (TemplateContentEntity.LabelTemplateBean templateBean : labelTemplateBeans) {
            if (templateBean.getIsBarCode() == 1) {
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    String[] barcodeSizes = templateBean.getBarcodesize().split(",");
                    labelPrintCommand.addBCD(getDot(templateBean.getDirectionX()), getDot(templateBean.getDirectionY()), getAngle(templateBean.getAngle()), barcodeSizes, templateBean.getHeight(), templateBean.getText());
                }
            } else {
                // Empty text elements are skipped here, unlike in BQPrintTemplet and
                // BJQPrintTemplet.
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    String[] fonts = templateBean.getFont().split(",");
                    labelPrintCommand.addText(103, getAngle(templateBean.getAngle()), fonts, getDot(templateBean.getDirectionX()), getDot(templateBean.getDirectionY()), templateBean.getText());
                }

            }
        }


        labelPrintCommand.addQTY(count);
        labelPrintCommand.addEnd();
        labelPrintCommand.endJob();

        byte[] dataStr1 = GpUtils.ByteTo_byte(labelPrintCommand.getCommand());

        selectPrintCMethod(dataStr1);
    }

    /**
     * Same body as the five-argument LD_BQPrintTemplet but a separate method, so a change to one
     * does not reach the other.
     */
    public void LD_BJQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,String name, String width, String height, int count) {

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.startJob();

        labelPrintCommand.addDef(millimeterToPoint(Integer.parseInt(width)), millimeterToPoint(Integer.parseInt(height)));
        // 设置标签宽高（毫米 * 8 点）
        labelPrintCommand.addStart();

        for (TemplateContentEntity.LabelTemplateBean templateBean : labelTemplateBeans) {
            if (templateBean.getIsBarCode() == 1) {
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    String[] barcodeSizes = templateBean.getBarcodesize().split(",");
                    labelPrintCommand.addBCD(getDot(templateBean.getDirectionX()), getDot(templateBean.getDirectionY()), getAngle(templateBean.getAngle()), barcodeSizes, templateBean.getHeight(), templateBean.getText());
                }
            } else {
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    String[] fonts = templateBean.getFont().split(",");
                    labelPrintCommand.addText(103, getAngle(templateBean.getAngle()), fonts, getDot(templateBean.getDirectionX()), getDot(templateBean.getDirectionY()), templateBean.getText());
                }

            }
        }


        labelPrintCommand.addQTY(count);
        labelPrintCommand.addEnd();
        labelPrintCommand.endJob();

        byte[] dataStr1 = GpUtils.ByteTo_byte(labelPrintCommand.getCommand());

        selectPrintCMethod(dataStr1);
    }

    /**
     * Fixed 60 x 40 mm test page (480 x 320 dots) with one text line at the origin, using the job
     * sequence of LD_BQPrintTemplet plus an addFont call before the text.
     */
    public void TestLD_BQPrintTemplet() {

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.startJob();
        labelPrintCommand.addDef(millimeterToPoint(60), millimeterToPoint(40));
        // 设置标签宽高（毫米 * 8 点）
        labelPrintCommand.addStart();
        labelPrintCommand.addFont(103);
        String content = "欢迎使用标签打印机";
        labelPrintCommand.addTestText(millimeterToPoint(0), millimeterToPoint(0), content, 103);

        labelPrintCommand.addQTY(1);
        labelPrintCommand.addEnd();
        labelPrintCommand.endJob();

        byte[] dataStr1 = GpUtils.ByteTo_byte(labelPrintCommand.getCommand());

        selectPrintCMethod(dataStr1);
    }
    /**
     * Identical to TestLD_BQPrintTemplet except for the text sent.
     */
    public void TestLD_BJQPrintTemplet() {

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.startJob();
        labelPrintCommand.addDef(millimeterToPoint(60), millimeterToPoint(40));
        // 设置标签宽高（毫米 * 8 点）
        labelPrintCommand.addStart();
        labelPrintCommand.addFont(103);
        String content = "欢迎使用标价签打印机";
        labelPrintCommand.addTestText(millimeterToPoint(0), millimeterToPoint(0), content, 103);

        labelPrintCommand.addQTY(1);
        labelPrintCommand.addEnd();
        labelPrintCommand.endJob();

        byte[] dataStr1 = GpUtils.ByteTo_byte(labelPrintCommand.getCommand());

        selectPrintCMethod(dataStr1);
    }

    /**
     * Single-label variant with no row of copies: a raw user command follows the size, the
     * direction is BACKWARD, and a cash drawer command is appended after the beep, so it goes out
     * in the same byte stream as the label.
     */
    public void BJQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,String name, String width, String height, int blackPaper) {

        LabelPrintCommand labelPrintCommand = new LabelPrintCommand();
        labelPrintCommand.addSize(Integer.parseInt(width), Integer.parseInt(height)); // 标签纸尺寸选择
        labelPrintCommand.addUserCommand("BLINE 32 mm,0 mm\r\n");
        labelPrintCommand.addDirection(LabelPrintCommand.DIRECTION.BACKWARD, LabelPrintCommand.MIRROR.NORMAL);   // 标签纸方向选择
        labelPrintCommand.addReference(0, 0);                     // 参考点选择
        labelPrintCommand.addTear(EscCommand.ENABLE.ON);          // 撕标纸设置
        labelPrintCommand.addCls();                               // 清除所有复制到打印机内存的标签


        for (TemplateContentEntity.LabelTemplateBean templateBean : labelTemplateBeans) {
            if (templateBean.getIsBarCode() == 1) {
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    String[] barcodeSizes = templateBean.getBarcodesize().split(",");
                    labelPrintCommand.add1DBarcode(millimeterToPoint(templateBean.getDirectionX()),
                            millimeterToPoint(templateBean.getDirectionY()),
                            LabelPrintCommand.BARCODETYPE.CODE128,
                            Integer.parseInt(templateBean.getHeight()),
                            LabelPrintCommand.READABEL.EANBEL,
                            LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(templateBean.getAngle())),
                            Integer.parseInt(barcodeSizes[0]),
                            Integer.parseInt(barcodeSizes[1]),
                            templateBean.getText());
                }
            } else {
                String[] fonts = templateBean.getFont().split(",");

                labelPrintCommand.addText(millimeterToPoint(templateBean.getDirectionX()),
                        millimeterToPoint(templateBean.getDirectionY()),
                        LabelPrintCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                        LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(templateBean.getAngle())),
                        LabelPrintCommand.FONTMUL.getFONTMUL(fonts[0]),
                        LabelPrintCommand.FONTMUL.getFONTMUL(fonts[1]),
                        templateBean.getText());
            }
        }


        labelPrintCommand.addPrint(blackPaper);            // 打印标签
        labelPrintCommand.addSound(2, 100);                   // 打印标签后 蜂鸣器响声
        // 开钱箱命令
        labelPrintCommand.addCashdrwer(LabelPrintCommand.FOOT.F5, 255, 255);

        byte[] dataStr = GpUtils.ByteTo_byte(labelPrintCommand.getCommand());
        selectPrintCMethod(dataStr);
    }

    /**
     * Scales a whole-number size string by 22, for example "2" gives "44"; a non-integer string
     * throws NumberFormatException.
     */
    private String getWordSize(String fondSize) {
        return String.valueOf(Integer.parseInt(fondSize) * 22);
    }

    // 将角度换算为打印指令的方向值 1~4
    private String getAngle(String angle) {
        // Subtracts from 360, then counts quarter turns: 0 gives 450 / 90 = 5, 5 % 4 = 1; 270
        // gives 2; 180 gives 3; 90 gives 4 % 4 = 0, returned as "4". Angles between quarters round
        // down by integer division.
        int jiaodu = 360 - Integer.parseInt(angle);
        int type = (jiaodu + 90) / 90 % 4;
        return type == 0 ? "4" : String.valueOf(type);
    }

    /**
     * Decimal millimetre string to dots, rounded: "2.5" gives "20", and "1.06" gives 8.48,
     * returned as "8".
     */
    private String getDot(String mm) {
        float fmm = Float.parseFloat(mm);
        int dot = Math.round(fmm * 8);
        return String.valueOf(dot);
    }

    /**
     * Result equals m * 8 as a string, for example 5 gives "40".
     */
    private String getDot(int m) {
        float m_ = Float.parseFloat(m + "");
        int dot = Math.round(m_ * 8);
        return String.valueOf(dot);
    }


    /**
     * Left-pads msg with spaces: space = (paperWidth - length * wordSize) / 2 / wordSize, so paper
     * 384, four characters and wordSize 24 give (384 - 96) / 2 / 24 = 6. A message wider than the
     * paper gives a negative count and no padding; wordSize 0 throws ArithmeticException.
     */
    private String center(int paperWidth, String msg, int wordSize) {
        StringBuffer stringBuffer = new StringBuffer(msg);
        int space = (paperWidth - msg.length() * wordSize) / 2 / wordSize; //计算居中打印需要在前面补的空格数量
        for (int i = 0; i < space; i++) {
            stringBuffer.insert(0, " ");
        }
        return stringBuffer.toString();
    }

    /**
     * Row-of-copies job in the BPLA command set: the page is rotated 180 degrees, the reference is
     * set to the total row width and label height, and setColumn gets the copy count and gap in
     * dots. Unlike BQPrintTemplet, each element is added only once.
     */
    public void BPLAPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,String name, String width, String height, int blackPaper, int printerBulkCount, int labelinterval_mm) throws IOException, InterruptedException {

        int label_width = Integer.parseInt(width);
        // Same row width as BQPrintTemplet, in dots: width 40, count 3 and gap 2 give 124 mm,
        // which is 992 dots.
        int totalWidth = millimeterToPoint(label_width + (printerBulkCount - 1) * (label_width + labelinterval_mm));
        int labelHeight = millimeterToPoint(Integer.parseInt(height));
        BPLAPrintUtils bplaPrintUtils = BPLAPrintUtils.builder();
        bplaPrintUtils.setPrintDirection(BPLAPrintUtils.PrinterDirection.Rotation180);
        bplaPrintUtils.setColumn(printerBulkCount, millimeterToPoint(labelinterval_mm));
        bplaPrintUtils.setReference(totalWidth, labelHeight);
        bplaPrintUtils.setLabelSize(millimeterToPoint(label_width), labelHeight);

        for (TemplateContentEntity.LabelTemplateBean templateBean : labelTemplateBeans) {
            if (templateBean.getIsBarCode() == 1) {
                if (!TextUtils.isEmpty(templateBean.getText())) {
                    String[] barcodeSizes = templateBean.getBarcodesize().split(",");
                    int x = millimeterToPoint(templateBean.getDirectionX());
                    // Y is flipped against the label height, then the barcode height is
                    // subtracted: height 30 mm (240 dots), Y 5 mm (40 dots) and barcode height 50
                    // give |40 - 240| - 50 = 150. The barcode height is used as dots without
                    // conversion.
                    int y = abs(millimeterToPoint(templateBean.getDirectionY()) - labelHeight) - Integer.parseInt(templateBean.getHeight());
                    bplaPrintUtils.printBarcode1D(x, y, BPLAPrintUtils.BarCodeType.Code128,
                            BPLAPrintUtils.Rotation.getRotation(Integer.valueOf(templateBean.getAngle()) / 90),
                            templateBean.getText().getBytes("UTF-8"),
                            Integer.parseInt(templateBean.getHeight()),
                            BPLAPrintUtils.HRIPosition.AlignLeft,
                            Integer.parseInt(barcodeSizes[0]),
                            Integer.parseInt(barcodeSizes[1]));
                }
            } else {
                String[] fonts = templateBean.getFont().split(",");
                int x = millimeterToPoint(templateBean.getDirectionX());
                // Text Y is flipped the same way but with no height subtracted.
                int y = abs(millimeterToPoint(templateBean.getDirectionY()) - labelHeight);

                bplaPrintUtils.printText(x, y, "2",
                        templateBean.getText(),
                        BPLAPrintUtils.Rotation.getRotation(Integer.valueOf(templateBean.getAngle()) / 90),
                        Integer.parseInt(fonts[0]),
                        Integer.parseInt(fonts[1]),
                        0);
            }
        }
        bplaPrintUtils.print(blackPaper, 1);
        // Barcode text was encoded as UTF-8 above, but the whole command string is encoded as
        // GB2312, where unmappable characters are replaced; getBytes can throw
        // UnsupportedEncodingException, an IOException.
        byte[] data = bplaPrintUtils.getCommandStr().toString().getBytes("GB2312");
        selectPrintCMethod(data);
    }

    /**
     * Fixed 480 x 320 dot test label (60 x 40 mm at 8 dots per mm) with one text line, normal
     * direction and reference at the origin.
     */
    public void sendLableTestBPLA() throws IOException, InterruptedException {
        BPLAPrintUtils bplaPrintUtils = BPLAPrintUtils.builder();
        bplaPrintUtils.setPrintDirection(BPLAPrintUtils.PrinterDirection.Normal);
        bplaPrintUtils.setReference(0, 0);
        bplaPrintUtils.setLabelSize(480, 320);
        bplaPrintUtils.printText(20, 80, "2", "Printer success",
                BPLAPrintUtils.Rotation.Rotation0,
                1,
                1,
                0);
        bplaPrintUtils.print(1, 1);


        byte[] data = bplaPrintUtils.getCommandStr().toString().getBytes("GB2312");
        selectPrintCMethod(data);
    }

    /**
     * 8 dots per millimetre, for example 40 mm gives 320; only whole millimetres are taken,
     * whereas getDot also handles decimal strings.
     */
    private int millimeterToPoint(int s) {
        return s * 8;
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
     */
    public int abs(int param) {
        return param < 0 ? -param : param;
    }
}
