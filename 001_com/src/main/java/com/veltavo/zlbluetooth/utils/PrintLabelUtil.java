/*
 * Builds label-printer command bytes from a template entity and sends them to a Bluetooth printer.
 * printLabel reads the shared size, copy count and column settings, picks a per-brand builder from
 * the brand string, and calls it once for each content entity. Each builder converts millimetre
 * positions to printer dots at 8 dots per millimetre and appends one command per barcode or text
 * item. It then adds the print quantity and sends the bytes only when the printer is non-null. One
 * shared instance is reached through getInstance.
 */
package com.veltavo.zlbluetooth.utils;

import android.content.Context;

import com.gprinter.command.EscCommand;
import com.gprinter.command.GpUtils;
import com.calvotia.BluetoothPrinter;
import com.veltavo.zlbluetooth.TemplateBqPlusEntity;
import com.veltavo.zlbluetooth.TemplateContentEntity;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * 打印标签资料的模板
 */
public class PrintLabelUtil {
    private static final String TAG = "PrintLabelUtil";

    /**
     * Private so that the instance held by Holder is the only one.
     */
    private PrintLabelUtil() {
    }

    /**
     * The instance is created when Holder is first loaded, and JVM class initialisation ensures
     * concurrent first callers all get that same object.
     */
    public static PrintLabelUtil getInstance() {
        return Holder.label;
    }

    private static class Holder {
        private static final PrintLabelUtil label = new PrintLabelUtil();
    }

    /**
     * @param labelTP 模板信息
     */
    public void printLabel(Context context, TemplateBqPlusEntity labelTP, BluetoothPrinter bluetoothPrinter) {
        // Width and height stay strings here; each builder parses them itself, so a non-numeric
        // value throws NumberFormatException out of printLabel.
        String width = labelTP.getWidth();
        String height = labelTP.getHeight();
        // An empty copy count defaults to 1, and an empty column count or column interval also
        // defaults to 1; non-numeric text throws instead.
        int number = StringUtils.isEmpty(labelTP.getNumber()) ? 1 : Integer.parseInt(labelTP.getNumber());
        int labelrow = StringUtils.isEmpty(labelTP.getLabelrow()) ? 1 : Integer.valueOf(labelTP.getLabelrow());
        int labelinterval = StringUtils.isEmpty(labelTP.getLabelinterval()) ? 1 : Integer.valueOf(labelTP.getLabelinterval());
        List<TemplateContentEntity> templateContentEntities = labelTP.getContent();
        // Switching on a null brand throws NullPointerException, and an unrecognised brand falls
        // to default and prints nothing.
        switch (labelTP.getBrand()) {
            case "XINYE":
            case "JIABO":
                // Only more than one column uses the column-aware overload; otherwise the simpler
                // overload ignores labelrow and labelinterval and uses a fixed 2 mm gap.
                if (labelrow > 1) {
                    for (TemplateContentEntity entity : templateContentEntities
                    ) {
                        // Copies are the template count times the entity's ticket count, e.g.
                        // number 2 and "3" gives 6.
                        BQPrintTemplet(entity.getLabelTemplate(), bluetoothPrinter, width, height, number * Integer.parseInt(entity.getPrintTicketNums()), labelrow, labelinterval);
                    }
                } else {
                    for (TemplateContentEntity entity : templateContentEntities
                    ) {
                        BQPrintTemplet(entity.getLabelTemplate(), bluetoothPrinter, width, height, number * Integer.parseInt(entity.getPrintTicketNums()));
                    }
                }
                break;
            case "LEDEN":
                for (TemplateContentEntity entity : templateContentEntities) {
                    // The LEDEN builder has no column variant, so labelrow and labelinterval are
                    // not passed.
                    LD_BQPrintTemplet(entity.getLabelTemplate(), bluetoothPrinter, width, height, number * Integer.parseInt(entity.getPrintTicketNums()));
                }
                break;
            case "HANYIN":
                for (TemplateContentEntity entity : templateContentEntities
                ) {
                    HY_BQPrintTemplet(context, entity.getLabelTemplate(), bluetoothPrinter, width, height, number * Integer.parseInt(entity.getPrintTicketNums()));
                }
                break;
            case "BPLA":
                if (labelrow > 1) {
                    for (TemplateContentEntity entity : templateContentEntities
                    ) {
                        // Exceptions are caught per entity, so one failing entity does not stop
                        // the remaining entities from printing.
                        try {
                            BPLAPrintTemplet(entity.getLabelTemplate(), bluetoothPrinter, width, height, number * Integer.parseInt(entity.getPrintTicketNums()), labelrow, labelinterval);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    for (TemplateContentEntity entity : templateContentEntities
                    ) {
                        try {
                            // Passing 1 column and a 0 interval makes totalWidth equal to the
                            // label width inside BPLAPrintTemplet.
                            BPLAPrintTemplet(entity.getLabelTemplate(), bluetoothPrinter, width, height, number * Integer.parseInt(entity.getPrintTicketNums()), 1, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打印标签代码 (带列)
     */
    private void BQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,
                                BluetoothPrinter bluetoothPrinter, String width, String height, int number, int labelrow, int labelinterval) {
        // The strip width covers every column plus the gaps between them, e.g. width 40, interval
        // 2, 3 columns gives labelmax 42 and totalWidth 42*2+40 = 124 mm.
        int labelwidth = Integer.parseInt(width);
        int labelmax = labelwidth + labelinterval;
        int totalWidth = (labelmax * (labelrow - 1)) + labelwidth;
        //创建一个指令类
        LabelPrintCommand locC = new LabelPrintCommand();
        //定义纸张大小(所有列的总宽度)
        locC.addSize(totalWidth, Integer.parseInt(height));
        //设置标签之间的缝隙
        locC.addGap(labelinterval);
        //定义打印方向为从左向右偏移,镜像关闭
        locC.addDirection(LabelPrintCommand.DIRECTION.FORWARD, LabelPrintCommand.MIRROR.NORMAL);
        //设置原点的位置为标签的左上角
        locC.addReference(0, 0);
        //打开标签打印机的撕裂模式
        locC.addTear(EscCommand.ENABLE.ON);
        //清除打印缓冲区(当前页)
        locC.addCls();
        //循环打印每一个项目
        for (TemplateContentEntity.LabelTemplateBean item : labelTemplateBeans
        ) {
            // A value of 1 means barcode and any other value means text; a barcode with empty text
            // is skipped entirely.
            if (item.getIsBarCode() == 1) {
                if (!StringUtils.isEmpty(item.getText())) {
                    // barcodesize must hold two comma-separated integers, or indexing [1] throws
                    // ArrayIndexOutOfBoundsException.
                    String barcodesize[] = item.getBarcodesize().split(",");
                    // Each item is repeated in every column, shifted right by i*labelmax mm, e.g.
                    // directionX 5 and labelmax 42 put copies at 5, 47 and 89 mm, i.e. 40, 376 and
                    // 712 dots.
                    for (int i = 0; i < labelrow; i++) {
                        locC.add1DBarcode(
                                millimeterToPoint((i * labelmax) + item.getDirectionX()),
                                millimeterToPoint(item.getDirectionY()),
                                LabelPrintCommand.BARCODETYPE.CODE128,
                                Integer.parseInt(item.getHeight()),
                                LabelPrintCommand.READABEL.EANBEL,
                                LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(item.getAngle())),
                                Integer.parseInt(barcodesize[0]),
                                Integer.parseInt(barcodesize[1]),
                                item.getText()
                        );
                    }
                }
            } else {
                // Unlike the LEDEN and HANYIN builders, text items are not skipped when their text
                // is empty.
                String font[] = item.getFont().split(",");
                for (int i = 0; i < labelrow; i++) {
                    //绘制简体中文
                    locC.addText(millimeterToPoint((i * labelmax) + item.getDirectionX()),
                            millimeterToPoint(item.getDirectionY()),
                            LabelPrintCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                            LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(item.getAngle())),
                            LabelPrintCommand.FONTMUL.getFONTMUL(font[0]),
                            LabelPrintCommand.FONTMUL.getFONTMUL(font[1]),
                            item.getText()
                    );
                }

            }
        }
        //打印标签
        locC.addPrint(number, 1);
        //打印标签后 蜂鸣器响
        locC.addSound(2, 100);
        // The buffered commands, ending with print and sound, are converted to an array and sent
        // in one write.
        Vector<Byte> datas = locC.getCommand();
        //发送数据
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        // With a null printer the command is still built but silently dropped.
        if (bluetoothPrinter != null) {
            bluetoothPrinter.printByteData(bytes);
        }
    }

    /****
     *
     * OverLoad
     * 打印标签代码 (禁用列)
     * ****/
    private void BQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,
                                BluetoothPrinter bluetoothPrinter, String width, String height, int number) {
        //创建一个指令类
        LabelPrintCommand locC = new LabelPrintCommand();
        //定义纸张大小
        locC.addSize(Integer.parseInt(width), Integer.parseInt(height));
        //设置标签之间的缝隙2mm
        locC.addGap(2);
        //定义打印方向为从左向右偏移,镜像关闭
        locC.addDirection(LabelPrintCommand.DIRECTION.FORWARD, LabelPrintCommand.MIRROR.NORMAL);
        //设置原点的位置为标签的左上角
        locC.addReference(0, 0);
        //打开标签打印机的撕裂模式
        locC.addTear(EscCommand.ENABLE.ON);
        //清除打印缓冲区(当前页)
        locC.addCls();
        //循环打印每一个项目
        for (TemplateContentEntity.LabelTemplateBean item : labelTemplateBeans
        ) {
            // Same item handling as the column version but with no per-column x offset.
            if (item.getIsBarCode() == 1) {
                if (!StringUtils.isEmpty(item.getText())) {
                    String barcodesize[] = item.getBarcodesize().split(",");
                    //绘制条形码
                    locC.add1DBarcode(
                            millimeterToPoint(item.getDirectionX()),
                            millimeterToPoint(item.getDirectionY()),
                            LabelPrintCommand.BARCODETYPE.CODE128,
                            Integer.parseInt(item.getHeight()),
                            LabelPrintCommand.READABEL.EANBEL,
                            LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(item.getAngle())),
                            Integer.parseInt(barcodesize[0]),
                            Integer.parseInt(barcodesize[1]),
                            item.getText());
                }
            } else {
                //绘制简体中文
                String font[] = item.getFont().split(",");
                locC.addText(millimeterToPoint(item.getDirectionX()),
                        millimeterToPoint(item.getDirectionY()),
                        LabelPrintCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                        LabelPrintCommand.ROTATION.getRotation(Integer.valueOf(item.getAngle())),
                        LabelPrintCommand.FONTMUL.getFONTMUL(font[0]),
                        LabelPrintCommand.FONTMUL.getFONTMUL(font[1]),
                        item.getText()
                );
            }
        }
        //打印标签
        locC.addPrint(number, 1);
        //打印标签后 蜂鸣器响
        locC.addSound(2, 100);
        Vector<Byte> datas = locC.getCommand();
        //发送数据
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        if (bluetoothPrinter != null) {
            bluetoothPrinter.printByteData(bytes);
        }
    }

    /**
     * LEDEN 标签打印
     */
    private void LD_BQPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,
                                   BluetoothPrinter bluetoothPrinter, String width, String height, int number) {
        // Items must be appended after addStart and before addQTY so that they fall inside the job
        // framing opened by startJob and closed by endJob.
        LabelPrintCommand Ctr = new LabelPrintCommand();
        //开始标签
        Ctr.startJob();
        // The label size is converted to dots as integers, while item positions use getDot, which
        // rounds a fractional millimetre value.
        Ctr.addDef(millimeterToPoint(Integer.parseInt(width)), millimeterToPoint(Integer.parseInt(height)));
        Ctr.addStart();
        for (TemplateContentEntity.LabelTemplateBean item : labelTemplateBeans
        ) {
            if (item.getIsBarCode() == 1) {
                if (!StringUtils.isEmpty(item.getText())) {
                    String barcodesize[] = item.getBarcodesize().split(",");
                    //绘制条形码
                    Ctr.addBCD(getDot(item.getDirectionX()), getDot(item.getDirectionY()), getAngle(item.getAngle()), barcodesize, item.getHeight(), item.getText());
                }
            } else {
                //绘制简体中文
                if (!StringUtils.isEmpty(item.getText())) {
                    String font[] = item.getFont().split(",");
                    Ctr.addText(103, getAngle(item.getAngle()), font, getDot(item.getDirectionX()), getDot(item.getDirectionY()), item.getText());
                }
            }
        }
        Ctr.addQTY(number);
        Ctr.addEnd();
        Ctr.endJob();
        Vector<Byte> datas = Ctr.getCommand();
        //发送数据
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        if (bluetoothPrinter != null) {
            bluetoothPrinter.printByteData(bytes);
        }
    }

    /**
     * HANYIN 标签打印
     */
    private void HY_BQPrintTemplet(Context context, List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,
                                   BluetoothPrinter bluetoothPrinter, String width, String height, int number) {
        try {
            // The label height is converted to dots, and the copy count is passed as a string
            // because every HYLabelPrintCommand argument is textual.
            HYLabelPrintCommand.printAreaSize("0", "200", "200", millimeterToPoint(Integer.parseInt(height)) + "", number + "");
            for (TemplateContentEntity.LabelTemplateBean item :
                    labelTemplateBeans) {
                if (item.getIsBarCode() == 1) {
                    if (!StringUtils.isEmpty(item.getText())) {
                        String[] barcodesize = item.getBarcodesize().split(",");
                        String bar = HYLabelPrintCommand.BARCODE;
                        // Angles 0 and 180 select the horizontal barcode and 90 and 270 the
                        // vertical one; any other string keeps the horizontal default.
                        switch (item.getAngle()) {
                            case "0":
                            case "180":
                                //横向条形码
                                bar = HYLabelPrintCommand.BARCODE;
                                break;
                            case "90":
                            case "270":
                                //竖向条形码
                                bar = HYLabelPrintCommand.VBARCODE;
                                break;
                        }
                        //一维条形码
                        HYLabelPrintCommand.Barcode(
                                bar,
                                HYLabelPrintCommand.code128,
                                "1",
                                "1",
                                item.getHeight(),
                                getDot(item.getDirectionX()),
                                getDot(item.getDirectionY()),
                                true,
                                "7",
                                "0",
                                "5",
                                item.getText());
                    }
                } else {
                    if (!StringUtils.isEmpty(item.getText())) {
                        //绘制简体中文
                        String[] font = item.getFont().split(",");
                        String textMode = HYLabelPrintCommand.TEXT;
                        // An angle outside 0, 90, 180 and 270 falls back to unrotated text.
                        switch (item.getAngle()) {
                            case "0":
                                //横向打印
                                textMode = HYLabelPrintCommand.TEXT;
                                break;
                            case "90":
                                //旋转90
                                textMode = HYLabelPrintCommand.TEXT90;
                                break;
                            case "180":
                                //旋转180
                                textMode = HYLabelPrintCommand.TEXT180;
                                break;
                            case "270":
                                //旋转270
                                textMode = HYLabelPrintCommand.TEXT270;
                                break;
                        }
                        HYLabelPrintCommand.Text(
                                textMode,
                                "8",
                                "0",
                                getDot(item.getDirectionX()),
                                getDot(item.getDirectionY()),
                                item.getText());
                    }
                }
            }
            // These calls go to the HYLabelPrintCommand class rather than to a local object, and
            // Form is appended after every item, before getBytes reads the command out.
            HYLabelPrintCommand.Form();
            byte[] bytes = HYLabelPrintCommand.getBytes();
            if (bluetoothPrinter != null) {
                bluetoothPrinter.printByteData(bytes);
            }
        } catch (Exception e) {
            // Every exception, including parse errors in item fields, is caught here, so a bad
            // item abandons only this entity's label.
            e.printStackTrace();
        }
    }

    /****
     * * BPLA 标签打印
     * *****/
    private void BPLAPrintTemplet(List<TemplateContentEntity.LabelTemplateBean> labelTemplateBeans,
                                  BluetoothPrinter bluetoothPrinter, String width, String height, int number, int labelrow, int labelinterval) throws IOException, InterruptedException {
        // Same strip-width formula as the column version of BQPrintTemplet, later scaled by 8 to
        // dots.
        int labelwidth = Integer.parseInt(width);
        int labelmax = labelwidth + labelinterval;
        int totalWidth = (labelmax * (labelrow - 1)) + labelwidth;
        //创建一个指令类
        BPLAPrintUtils builder = BPLAPrintUtils.builder();
        // With 180° rotation, the reference is set to the far corner of the full strip (totalWidth
        // by height in dots) instead of 0,0.
        builder.setPrintDirection(BPLAPrintUtils.PrinterDirection.Rotation180);
        // The column gap is sent in dots, e.g. a 2 mm interval becomes 16.
        builder.setColumn(labelrow, labelinterval * 8);
        builder.setReference(totalWidth * 8, Integer.parseInt(height) * 8);
        builder.setLabelSize(labelwidth * 8, Integer.parseInt(height) * 8);
        //循环打印每一个项目
        for (TemplateContentEntity.LabelTemplateBean item :
                labelTemplateBeans) {
            // Item x positions get no per-column offset here; setColumn is given the column count
            // and spacing instead.
            if (item.getIsBarCode() == 1) {
                if (!StringUtils.isEmpty(item.getText())) {
                    String barcodesize[] = item.getBarcodesize().split(",");
                    //绘制条形码，y 坐标从标签底部起算
                    builder.printBarcode1D(
                            millimeterToPoint((item.getDirectionX())),
                            Math.abs(millimeterToPoint(item.getDirectionY()) - Integer.parseInt(height) * 8) - Integer.parseInt(item.getHeight()),
                            BPLAPrintUtils.BarCodeType.Code128,
                            BPLAPrintUtils.Rotation.getRotation(Integer.valueOf(item.getAngle()) / 90),
                            item.getText().getBytes("UTF-8"),
                            Integer.parseInt(item.getHeight()),
                            BPLAPrintUtils.HRIPosition.AlignLeft,
                            Integer.parseInt(barcodesize[0]),
                            Integer.parseInt(barcodesize[1]));
                }
            } else {
                //绘制简体中文
                String font[] = item.getFont().split(",");
                // Text uses the same bottom-based y flip as barcodes but without subtracting a
                // height.
                builder.printText(
                        millimeterToPoint((item.getDirectionX())),
                        Math.abs(millimeterToPoint(item.getDirectionY()) - Integer.parseInt(height) * 8),
                        "2",
                        item.getText(),
                        BPLAPrintUtils.Rotation.getRotation(Integer.valueOf(item.getAngle()) / 90),
                        Integer.parseInt(font[0]),
                        Integer.parseInt(font[1]),
                        0
                );
            }
        }
        //打印标签
        builder.print(number, 1);
        // The command is encoded only when a printer exists; an unsupported charset would raise an
        // IOException, which printLabel catches.
        if (bluetoothPrinter != null) {
            byte[] bytes = builder.getCommandStr().toString().getBytes("GB2312");
            bluetoothPrinter.printByteData(bytes);
        }
    }


    /**
     * 获取宽高
     */
    private String getWordSize(String size) {
        // The size is multiplied by 22, e.g. "2" gives "44"; non-numeric input throws.
        return String.valueOf(Integer.parseInt(size) * 22);
    }

    /**
     * 角度转换
     */
    private String getAngle(String angle) {
        // Maps clockwise degrees to a 1–4 code: 0→(450/90)%4=1, 90→4%4=0 so "4", 180→3, 270→2;
        // other angles are truncated by integer division.
        int angle2 = ((360 - Integer.parseInt(angle)) + 90) / 90;
        int i = angle2 % 4;
        return i == 0 ? "4" : String.valueOf(i);
    }

    /**
     * 换算
     */
    private String getDot(String i) {
        // Converts millimetres to dots at 8 per mm, rounded to the nearest dot, e.g. "2.56" gives
        // 20.48, which becomes "20".
        return String.valueOf(Math.round(Float.parseFloat(i) * 8));
    }

    private String getDot(int i) {
        // The int version goes through a float only to share the rounding, e.g. 5 gives "40".
        return String.valueOf(Math.round(Float.parseFloat(i + "") * 8));
    }

    /**
     * 居中处理
     */
    private String center(int all, String str, int num) {
        // Left-pads str with spaces so its width of length*num is centred in all, counting each
        // space as num wide.
        StringBuffer sb = new StringBuffer(str);
        int i = 0;
        // E.g. all 32, a 4-character str and num 2 give ((32−8)/2)/2 = 6 spaces; a str wider than
        // all gives a non-positive bound and no padding.
        while (i < ((all - (str.length() * num)) / 2) / num) {
            sb.insert(0, " ");
            i++;
        }
        return sb.toString();
    }

    /**
     * 毫米换算成点
     */
    private int millimeterToPoint(int millimeter) {
        // Fixed 8 dots per millimetre, the same factor used in getDot and in the BPLA scaling.
        return millimeter * 8;
    }

}
