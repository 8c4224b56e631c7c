/*
 * Builds a label-printer command stream in memory and never sends it. Each public method checks
 * its arguments and appends command text, encoded as GB2312, or raw bytes to a byte vector that
 * getCommand hands to the caller. Text parts are also mirrored into a StringBuffer, but raw byte[]
 * parts such as image rows and file contents are not. setColumn and setLabelSize set shared layout
 * state: column count, gap and single label width. Most drawing, barcode and image methods use it
 * to repeat their record once per column, moving X right each time. The inner GRFCompress class
 * turns an Android Bitmap into a padded one-bit-per-pixel matrix and also holds a run-length
 * encoder for such rows.
 */
package com.veltavo.zlbluetooth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

public class BPLAPrintUtils {

    /**
     * Single-bit masks from the most significant bit (BIT7) down to BIT0. printImage uses them to
     * clear one pixel's bit inside a packed byte.
     */
    private static byte BIT7 = (byte) 0x80;
    private static byte BIT6 = (byte) 0x40;
    private static byte BIT5 = (byte) 0x20;
    private static byte BIT4 = (byte) 0x10;
    private static byte BIT3 = (byte) 0x08;
    private static byte BIT2 = (byte) 0x04;
    private static byte BIT1 = (byte) 0x02;
    private static byte BIT0 = (byte) 0x01;
    /**
     * ASCII control characters used to build commands. STX starts most system-level commands, SOH
     * starts the download and reset sequences, and CR LF end records.
     */
    private static char STX = 2;
    private static char SOH = 1;
    private static char LF = 10;
    private static char CR = 13;
    int gOutPaperPos;
    /**
     * Holds every byte queued so far, in call order. Both addStrToCommand overloads append here.
     */
    private Vector<Byte> Command = null;

    /**
     * Holds the text of each string part for display or logging. Raw byte arrays appended through
     * the byte[] overload never appear here.
     */
    StringBuffer CommandStr = null;
    private int mDPI = 203;
    /**
     * The column count, the gap between columns and the single label width are shared by all
     * drawing calls. The defaults of one column, zero gap and zero width make each record print
     * once at the given X.
     */
    private int mColumn = 1;
    private int mGap = 0;
    private int mLabelWidth = 0;

    public static final int READTIMEOUT = 90000;

    private BPLAPrintUtils() {
        // The vector starts with room for 4096 bytes and grows by 1024 bytes at a time, so typical
        // label jobs avoid repeated reallocation.
        this.Command = new Vector<>(4096, 1024);
        CommandStr = new StringBuffer();
    }

    @Override
    public String toString() {
        return "BPLA";
    }

    public static BPLAPrintUtils builder() {
        return new BPLAPrintUtils();
    }

    /**
     * Appends the text to CommandStr as is, then appends its GB2312 bytes to Command one by one.
     * Non-ASCII characters become two bytes each in that encoding.
     */
    private void addStrToCommand(String str) {
        CommandStr.append(str);
        // An empty string adds no bytes, so the method returns before encoding.
        if (str.equals(""))
            return;

        byte[] bs = null;
        try {
            bs = str.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < bs.length; i++) {
            this.Command.add(Byte.valueOf(bs[i]));
        }
    }

    /**
     * Copies the bytes unchanged and bypasses CommandStr. Image rows, size fields and file
     * contents go through this overload so the charset never alters them.
     */
    private void addStrToCommand(byte[] bs) {
        for (int i = 0; i < bs.length; i++) {
            this.Command.add(Byte.valueOf(bs[i]));
        }
    }

    /**
     * Returns the live vector, not a copy. Changes the caller makes to it change what this builder
     * holds.
     */
    public Vector<Byte> getCommand() {
        return Command;
    }

    public StringBuffer getCommandStr() {
        return CommandStr;
    }

    public void restoreDefaults() throws IOException, InterruptedException {
        addStrToCommand(String.format(STX + "KrEEP\r\n"));
    }

    public void deleteFile(String fileName) throws IllegalArgumentException, IOException, InterruptedException {
        if (fileName == null) {
            throw new IllegalArgumentException();
        }
        // The same name is sent in six separate STX x commands, each one a different two-letter
        // variant.
        addStrToCommand(String.format(STX + "xAG" + "%s\r\n" + STX + "xBG" + "%s\r\n", fileName, fileName));
        addStrToCommand(String.format(STX + "xAL" + "%s\r\n" + STX + "xBL" + "%s\r\n", fileName, fileName));
        addStrToCommand(String.format(STX + "xAF" + "%s\r\n" + STX + "xBF" + "%s\r\n", fileName, fileName));
    }

    public void formatFlash() throws IOException, InterruptedException {
        String str = String.format(STX + "qB\r\n");
        addStrToCommand(str);
    }

    public void setPrintSpeed(int level) throws IOException, InterruptedException {
        if (level < 1) {
            level = 1;
        }

        // Maps a level onto every other letter, starting at 'B'. For example, level 1 gives 2 +
        // 'A' - 1 = 'B', level 3 gives 'F', and levels below 1 are raised to 1 first.
        int nSpeed = level * 2 + 'A' - 1;
        addStrToCommand(String.format("P%c\r\n", (char) nSpeed));
    }

    public void setPrintDensity(int density) throws IOException, InterruptedException {
        // Values above 30 are capped, so 35 sends "H30". The level is zero-padded to two digits,
        // so 5 sends "H05".
        density = (density > 30) ? 30 : density;
        addStrToCommand(String.format("H%02d\r\n", density));
    }

    public void setPaperMode(PaperMode paperType) throws IOException, InterruptedException {
        // Only Continue is told apart from the other modes. Continue sends the hex bytes "4040",
        // and every other mode sends "4000".
        int nPaperMode = (paperType == PaperMode.Continue ? 64 : 0);
        addStrToCommand(String.format("%cj2%02x%02x%c%c", STX, 64, nPaperMode, CR, LF));
    }

    public void setPrintDirection(PrinterDirection direction) throws IOException, InterruptedException {
        if (direction == PrinterDirection.Normal) {
            addStrToCommand(String.format(STX + "u0\r\n"));
        } else if (direction == PrinterDirection.Rotation180) {
            addStrToCommand(String.format(STX + "u1\r\n"));
        } else {
            // Both enum constants are handled above, so only a null direction reaches this throw.
            throw new IllegalArgumentException();
        }
    }

    public void setReference(int offsetX, int offsetY) throws IOException, InterruptedException {
        // The offsets become two four-digit records. For example, (5, 12) sends
        // "C0005\r\nR0012\r\n".
        addStrToCommand(String.format("C%04d\r\nR%04d\r\n", offsetX, offsetY));
    }

    public void print(int labels, int copies) throws IllegalArgumentException, IOException, InterruptedException {
        if (labels < 0) {
            throw new IllegalArgumentException();
        }
        // Sends the label quantity as four digits, followed by the E command that ends the format.
        // For example, 3 labels send "Q0003\r\nE\r\n". The copies argument does not appear in the
        // output.
        addStrToCommand(String.format("Q%04d\r\nE\r\n", labels));
    }

    public void feedLabel() throws IOException, InterruptedException {
        addStrToCommand(new String(new char[]{STX, 'F'}) + "\r\n");
    }

    public void cut() throws IOException, InterruptedException {
        addStrToCommand(STX + "o\r\n");
    }

    public void calibrate() throws IOException, InterruptedException {
        addStrToCommand(STX + "JC\r\n");
    }

    public void reboot() throws IOException, InterruptedException {
        addStrToCommand(STX + "H\r\n");
        // The sleep blocks the calling thread for 20 ms between the two appends. The bytes still
        // sit next to each other in the buffer.
        Thread.sleep(20);
        addStrToCommand(SOH + "#\r\n");
    }

    public void printSelfCheckingPaper() throws IOException, InterruptedException {
        // Sends exactly the same STX Z command as PrintConfiguration.
        addStrToCommand(STX + "Z\r\n");
    }

    public void PrintConfiguration() throws IOException, InterruptedException {
        addStrToCommand(STX + "Z\r\n");
    }

    public void setLabelOffset(int offsetX, int offsetY) throws IOException, InterruptedException {

    }

    //#region Label Formatting Commands

    private int changneToBplaRotate(Rotation angle) {
        // Maps Rotation0, 90, 180 and 270 to 1, 2, 3 and 4. A null angle also yields 1, because it
        // matches none of the branches.
        int nRotate = 1;
        if (angle != Rotation.Rotation0) {
            if (angle == Rotation.Rotation90) {
                nRotate = 2;
            } else if (angle == Rotation.Rotation180) {
                nRotate = 3;
            } else if (angle == Rotation.Rotation270) {
                nRotate = 4;
            }
        }
        return nRotate;
    }

    public void setLabelSize(int labelWidth, int labelHeight) throws IOException, InterruptedException {
        addStrToCommand(new String(new char[]{STX}) + "N\r\n");

        // Total media width covers every column plus the gaps between them. For example, 2 columns
        // of 400 with a 16 gap give 2*400 + 1*16 = 816.
        int nLabelWidth = (mColumn * labelWidth) + ((mColumn - 1) * mGap);
        // Sends the width as STX Kw, the height as STX c, then STX L to enter label formatting and
        // "A2". Each numeric value is padded to four digits.
        addStrToCommand(String.format(new String(new char[]{STX}) + "Kw%04d\r\n" + new String(new char[]{STX, 'c'}) + "%04d\r\n" + new String(new char[]{STX}) + "L\r\n" + "A2\r\n", nLabelWidth, labelHeight));
        // Stores the width of one column. The column loops in the drawing methods add this width
        // to X.
        mLabelWidth = labelWidth;
    }

    public void setColumn(int column, int spaceX) throws IOException {
        // Only stores the values. Call it before setLabelSize, because that method reads mColumn
        // and mGap to compute the total width.
        mColumn = column;
        mGap = spaceX;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getGap() {
        return mGap;
    }

    public int getLabelWidth() {
        return mLabelWidth;
    }

    public void selfCheck() throws IOException {

    }

    public void setClock(Calendar time) throws IOException, InterruptedException {

    }

    public void printText(int offsetX, int offsetY, String fontName, String content, Rotation angle, int horiSize, int vertSize,
                          int reversal) throws IllegalArgumentException, IOException, InterruptedException {
        // A one-character name picks a built-in font by digit. A three-character name is sent as
        // is, in the second record form below.
        if (fontName == null || ((fontName.length() != 1) && (fontName.length() != 3))) {
            throw new IllegalArgumentException();
        }
        if (content == null) {
            throw new IllegalArgumentException();
        }
        // These range checks cover only the first column's X. Later columns are shifted without
        // being checked again.
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }
        if (horiSize < 1 || horiSize > 8) {
            throw new IllegalArgumentException();
        }
        if (vertSize < 1 || vertSize > 8) {
            throw new IllegalArgumentException();
        }

        int nRotate = changneToBplaRotate(angle);

        // Emits one record per column. From the second column on, X grows by the gap plus the
        // label width, so with gap 16 and width 400, X 10 becomes 426, then 842.
        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }

            if (fontName.length() == 1) {
                // Turns a digit character into its number, so "2" becomes 2.
                int tmpFontName = fontName.toCharArray()[0] - '0';
                // Y is written before X. For example, rotation 1, font "2", sizes 1x1, X 10, Y 20
                // and text "AB" give "1211000" + "0020" + "0010" + "AB\r\n".
                addStrToCommand(String.format("%d%d%d%d000%04d%04d%s%c%c", nRotate, tmpFontName, horiSize, vertSize, offsetY, offsetX, content, CR, LF));
            } else {
                // The digit 9 takes the font slot, and the three-character name follows the sizes,
                // in place of the fixed "000".
                addStrToCommand(String.format("%d9%d%d%s%04d%04d%s%c%c", nRotate, horiSize, vertSize, fontName, offsetY, offsetX, content, CR, LF));
            }
        }
    }

    public void printEllipse(int offsetX, int offsetY, int horiRadius, int vertRadios, int lineWidth) throws IOException, InterruptedException {

    }

    public void printRectangle(int offsetX, int offsetY, int width, int height, int lineWidth) throws IOException, InterruptedException {
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }
        if (width < 0 || width > 9999) {
            throw new IllegalArgumentException();
        }
        if (height < 0 || height > 9999) {
            throw new IllegalArgumentException();
        }
        if (lineWidth < 0 || lineWidth > 9999) {
            throw new IllegalArgumentException();
        }

        // Like the other drawing methods, this repeats the box once per column, shifting X by gap
        // plus label width.
        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            // The lineWidth value is written twice, as both border thicknesses. For example, a
            // 100x50 box at (10,20) with width 2 gives "1X11000" + "0020" + "0010" +
            // "b0100005000020002".
            addStrToCommand(String.format("1X11000%04d%04db%04d%04d%04d%04d%c%c", offsetY, offsetX, width, height, lineWidth, lineWidth, CR, LF));
        }
    }

    public void printLine(int startX, int startY, int endX, int endY, int lineWidth) throws IOException, InterruptedException {
        // Swaps the endpoints so the line always runs left to right. The Y values go with their X
        // values, and a vertical line (equal X) is left unchanged.
        if (startX > endX) {
            int tmp = endX;
            endX = startX;
            startX = tmp;

            tmp = endY;
            endY = startY;
            startY = tmp;
        }

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                startX = startX + mGap + mLabelWidth;
                endX = endX + mGap + mLabelWidth;
            }
            // Each record lists the start Y and X, a fixed "P0010001" part, the end Y and X, then
            // the start Y and X again. For example, width 2 from (10,20) to (30,40) gives
            // "1X11002" "0020" "0010" "P0010001" "0040" "0030" "0020" "0010".
            addStrToCommand(String.format("1X11%03d%04d%04dP0010001%04d%04d%04d%04d%c%c", lineWidth, startY, startX, endY, endX, startY, startX, CR, LF));
        }
    }

    public void printTriangle(int point1X, int point1Y, int point2X, int point2Y, int point3X, int point3Y,
                              int lineWidth) throws IOException, InterruptedException {
        // Draws the three edges as separate lines, so each edge is repeated once per column.
        printLine(point1X, point1Y, point2X, point2Y, lineWidth);
        printLine(point1X, point1Y, point3X, point3Y, lineWidth);
        printLine(point2X, point2Y, point3X, point3Y, lineWidth);
    }

    //#endregion

    //#region BarCode Commands

    public enum BarCodeType {
        /**
         * The codes run from 3 to 11. printBarcode1D subtracts 2 from them to choose the printer
         * letter.
         */
        Code128(3),
        Code39(4),
        Code93(5),
        CodeEAN8(6),
        CodeEAN13(7),
        CODABAR(8),
        ITF25(9),
        UPCA(10),
        UPCE(11);
        private final int codeType;

        BarCodeType(int codeType) {
            this.codeType = codeType;
        }

        public int getBarCodeType() {
            return codeType;
        }
    }

    public enum HRIPosition {
        None(0),
        AlignLeft(1),
        AlignCenter(2),
        AlignRight(3);

        /**
         * The position value is exposed through getType, but no method shown here reads an
         * HRIPosition.
         */
        protected final int type;

        HRIPosition(int position) {
            this.type = position;
        }

        public int getType() {
            return type;
        }
    }

    public enum PrinterDirection {
        Normal(0),
        Rotation180(1);

        private final int direction;

        PrinterDirection(int direction) {
            this.direction = direction;
        }

        public int getPrinterDirection() {
            return direction;
        }
    }

    /**
     * setPaperMode uses only the identity of the constant, never this numeric value.
     */
    public enum PaperMode {
        Continue(0),   //Continue Paper Mode
        MarkSensing(1),
        WebSensing(2),
        NotContinue(3);

        private final int paperMode;

        PaperMode(int paperType) {
            this.paperMode = paperType;
        }

        public int getPaperType() {
            return paperMode;
        }
    }

    public enum Rotation {
        Rotation0(0),
        Rotation90(1),
        Rotation180(2),
        Rotation270(3);

        private final int value;

        Rotation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Does a linear search by numeric value and returns null when no constant matches. Callers
         * passing a result on to a drawing method get rotation code 1 for that null.
         */
        public static Rotation getRotation(int value) {
            for (Rotation t : values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }
            return null;
        }
    }

    public void printBarcode1D(int offsetX, int offsetY, BarCodeType barcodeType, Rotation rotate, byte[] content, int height,
                               HRIPosition hriPositon, int thinWidth, int thickWidth) throws IllegalArgumentException, IOException, InterruptedException {
        if (content == null || content.length == 0) {
            throw new IllegalArgumentException();
        }
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }
        // The height is written as three digits, hence the 999 limit.
        if (height < 0 || height > 999) {
            throw new IllegalArgumentException();
        }
        if (thickWidth < 1 || thickWidth > 22) {
            throw new IllegalArgumentException();
        }
        if (thinWidth < 1 || thinWidth > 22) {
            throw new IllegalArgumentException();
        }

        int nRotate = changneToBplaRotate(rotate);

        // Maps the enum code to a printer letter. The codes start at 3 (Code128), so case 1 is
        // Code128 and case 8 UPCA; UPCE falls back to 'C'. A null barcodeType throws
        // NullPointerException.
        int nBarCodeType = 'C';
        switch (barcodeType.getBarCodeType() - 2) {
            case 1:
                nBarCodeType = 'E';
                break;
            case 2:
                nBarCodeType = 'A';
                break;
            case 3:
                nBarCodeType = 'O';
                break;
            case 4:
                nBarCodeType = 'G';
                break;
            case 5:
                nBarCodeType = 'F';
                break;
            case 6:
                nBarCodeType = 'I';
                break;
            case 7:
                nBarCodeType = 'D';
                break;
            case 8:
                nBarCodeType = 'B';
                break;
            default:
                break;
        }

        // Bar widths are coded as '1' to '9' for 1 to 9, then as letters from 10 upward, starting
        // one past 'A'. So 10 gives 'B' and 22 gives 'N'.
        char nThickCode = (char) (thickWidth > 9 ? (thickWidth - 9) + 'A' : (thickWidth - 1) + '1');
        char nThinCode = (char) (thinWidth > 9 ? (thinWidth - 9) + 'A' : (thinWidth - 1) + '1');

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            // The record holds rotation, type letter, wide and narrow width codes, three-digit
            // height, then Y and X and the data. The content bytes are decoded with the platform
            // default charset and then re-encoded as GB2312 by addStrToCommand.
            addStrToCommand(String.format("%d%c%c%c%03d%04d%04d%s%s%s", nRotate, (char) nBarCodeType, nThickCode, nThinCode, height,
                    offsetY, offsetX, new String(content), new String(new char[]{CR}), new String(new char[]{LF})));
        }
    }

    public void printBarcodeQR(int offsetX, int offsetY, Rotation rotate, String content, String ECCLever, int cellWidth, int model) throws IllegalArgumentException, IOException, InterruptedException {
        if (content == null || content.length() < 1) {
            throw new IllegalArgumentException();
        }
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }
        if (cellWidth < 1 || cellWidth > 10) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            // The length field is the content length plus 3. For example, "ABC" with cell width 4
            // at (10,20) gives "1v00000" "0020" "0010" "04" "2" "0" "0006", the ECC text, "A," and
            // "ABC". The rotate argument is not written.
            addStrToCommand(String.format("1v00000%04d%04d%02d%d%d%04d%sA,%s%s%s", offsetY, offsetX, cellWidth,
                    2, 0, (content.length() + 3), ECCLever, content, new String(new char[]{CR}), new String(new char[]{LF})));

        }

    }

    public void printBarcodePDF417(int offsetX, int offsetY, Rotation rotate, String content, int securityEvel,
                                   int width, int height, int rows, int columns) throws IllegalArgumentException, IOException, InterruptedException {
        if (content == null || content.length() <= 0) {
            throw new IllegalArgumentException();
        }
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }
        if (width < 1 || width > 22) {
            throw new IllegalArgumentException();
        }
        if (height < 1 || height > 22) {
            throw new IllegalArgumentException();
        }
        if (columns < 0 || columns > 30) {
            throw new IllegalArgumentException();
        }
        if (securityEvel < 1 || securityEvel > 8) {
            throw new IllegalArgumentException();
        }
        // A rows value of 0 is accepted alongside the range 3 to 90. It is written as "00".
        if ((rows < 3 || rows > 90) && rows != 0) {
            throw new IllegalArgumentException();
        }

        int nRotate = changneToBplaRotate(rotate);

        // Module width and height use the same digit-then-letter coding as the 1D barcode widths.
        // For example, 3 gives '3' and 12 gives 'D'.
        char nWidthCode = (char) (width > 9 ? (width - 9) + 'A' : (width - 1) + '1');
        char nHeightCode = (char) (height > 9 ? (height - 9) + 'A' : (height - 1) + '1');

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            // The security level is sent one lower, so 1 to 8 becomes 0 to 7. For example, level 2
            // with 5 rows and 4 columns gives "F1" + "00" + "05" + "04" before the content.
            addStrToCommand(String.format("%dz%c%c000%04d%04dF%d%d%d%02d%02d%s\r\n", nRotate, nWidthCode, nHeightCode,
                    offsetY, offsetX, securityEvel - 1, 0, 0, rows, columns, content));
        }
    }

    public void printBarcodeMaxiCode(int offsetX, int offsetY, String content, int mode) throws IllegalArgumentException, IOException, InterruptedException {
        // A null content throws NullPointerException here, not IllegalArgumentException. The mode
        // argument is not written.
        if (content.length() <= 0 || content.length() > 84) {
            throw new IllegalArgumentException();
        }
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            addStrToCommand(String.format("1u00000%04d%04d%s%c%c", offsetY, offsetX, content, CR, LF));
        }

    }

    public void printBarcodeDataMatrix(int offsetX, int offsetY, Rotation rotate, String content, int symbolType, int symbolSizeMode, int unitSize) throws IllegalArgumentException, IOException, InterruptedException {
        // A null content throws NullPointerException. The rotate, symbolType and symbolSizeMode
        // arguments do not appear in the record.
        if (content.length() < 1) {
            throw new IllegalArgumentException();
        }
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }
        if (unitSize < 1 || unitSize > 10) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            // The record carries the unit size as two digits, fixed "1" and "0" fields, and the
            // content length as four digits. For example, "HELLO" gives "0005".
            addStrToCommand(String.format("1w00000%04d%04d%02d%d%d%04d%s%c%c", offsetY, offsetX, unitSize,
                    1, 0, content.length(), content, CR, LF));
        }
    }

    public void printStoredImage(int offsetX, int offsetY, String fileName) throws IllegalArgumentException, IOException, InterruptedException {
        if (fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException();
        }
        if (offsetX < 0 || offsetX > 9999) {
            throw new IllegalArgumentException();
        }
        if (offsetY < 0 || offsetY > 9999) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            // Recalls a stored graphic by name at Y then X. The fixed "1Y11000" prefix is repeated
            // for each column.
            addStrToCommand(String.format("1Y%d%d000%04d%04d%s%c%c", 1, 1, offsetY, offsetX, fileName, CR, LF));
        }
    }

    public void printImage(int offsetX, int offsetY, String bmpFileName) throws FileNotFoundException, IOException, InterruptedException {
        // Decodes the file with BitmapFactory. A file it cannot decode yields null, which is
        // turned into IllegalArgumentException after the stream is closed.
        FileInputStream inputStream = new FileInputStream(bmpFileName);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        printImage(offsetX, offsetY, bitmap);
    }

    public void printImage(int offsetX, int offsetY, final Bitmap bitmap) throws IllegalArgumentException, IOException, InterruptedException {
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int bmpWidthOrig = bmpWidth;

        //###Pad image's width to align 4 bytes###//
        if (bmpWidth % 32 != 0) {
            // Rounds each row up to a multiple of 32 pixels. For example, a width of 100 becomes
            // 128, so each row takes 16 bytes.
            bmpWidth = (bmpWidth / 32 + 1) * 32;
        }

        // One bit per pixel over the padded width. For example, 128 x 300 gives 4800 bytes.
        int imageSize = bmpHeight * bmpWidth / 8;
        byte[] data = new byte[imageSize];
        // The buffer must start at zero, because ImageFormatConvert only ORs in the white bits.
        Arrays.fill(data, (byte) 0);

        //###Image bitmap to GRF raw data###//
        GRFCompress grfCompress = new GRFCompress();
        // Fills data with one bit per pixel, where 1 means light, storing the bitmap's bottom row
        // first.
        if (grfCompress.ImageFormatConvert(bitmap, data) < 0) {
            throw new IllegalArgumentException();
        }

        //###Inverse image's color###//
        for (int i = 0; i < data.length; i++) {
            // Flips all 8 bits of each byte, so dark pixels become 1. The padding bits, which were
            // 0, become 1 here.
            data[i] ^= 0xFFFFFFFF;
        }

        //###Clear the padding bits at the end of each line###//
        byte[] rawbmatrix = data;
        byte[] bitMask = {BIT7, BIT6, BIT5, BIT4, BIT3, BIT2, BIT1, BIT0};

        for (int hidx = 0; hidx < bmpHeight; hidx++) {
            // Turns the padding bits at the right of each row back to 0, so they print as blank.
            // For example, with original width 100 and padded width 128, bits 100 to 127 are
            // cleared.
            for (int widx = bmpWidthOrig; widx < bmpWidth; widx++) {
                rawbmatrix[hidx * (bmpWidth / 8) + widx / 8] &= ~bitMask[widx & 7];
            }
        }

        int lineSize = bmpWidth / 8;

        //###Flip vertically###//
        for (int p = 0; p < bmpHeight / 2; p++) {
            byte data_exchange[] = new byte[lineSize];
            System.arraycopy(rawbmatrix, (bmpHeight - p - 1) * lineSize, data_exchange, 0, lineSize);
            System.arraycopy(rawbmatrix, p * lineSize, rawbmatrix, (bmpHeight - p - 1) * lineSize, lineSize);
            System.arraycopy(data_exchange, 0, rawbmatrix, p * lineSize, lineSize);
        }

        //###Pause before sending the image###//
        Thread.sleep(50);

        //###Download image command###//
        addStrToCommand(String.format("%s%c\r\n", SOH, 68));

        // Sends the SOH 'D' opener once, then writes one full image record per column, each
        // carrying the whole bitmap. The STX 'H' closer follows the last record.
        for (int i = 0; i < mColumn; i++) {
            if (i > 0) {
                offsetX = offsetX + mGap + mLabelWidth;
            }
            //###Image download header###//
            addStrToCommand(String.format("1Y11001%04d%04d%s", offsetY, offsetX, CR));
            // Width (in padded bits) and height follow the header as little-endian 16-bit values.
            // For example, width 128 gives bytes 128, 0, and height 300 gives 44, 1.
            byte[] bytes = new byte[4];
            int downloadData = bmpWidth;
            bytes[0] = (byte) (downloadData % 256);
            bytes[1] = (byte) (downloadData / 256);
            bytes[2] = (byte) (bmpHeight % 256);
            bytes[3] = (byte) (bmpHeight / 256);

            addStrToCommand(bytes);
            // The packed rows go straight into Command through the byte[] overload, without
            // passing through GB2312 encoding.
            addStrToCommand(rawbmatrix);
            addStrToCommand("\r\n");
        }
        addStrToCommand(String.format("%s%c\r\n", STX, 72));
    }

    //#endregion

    //#region Other Functions

    public void downloadBMP(String fileName, String imageName) throws FileNotFoundException, IllegalArgumentException, IOException, InterruptedException {
        if (imageName == null) {
            throw new IllegalArgumentException();
        }

        FileInputStream inputStream = new FileInputStream(fileName);
        // available() is used as the size of the whole file. The loop keeps reading until a read
        // gets nothing (EOF, or an empty file), and each read fills the buffer from index 0.
        byte[] bytes = new byte[inputStream.available()];
        while (inputStream.read(bytes) > 0) {
        }
        inputStream.close();

        downloadBMP(bytes, imageName);
    }

    public void downloadPCX(String fileName, String imageName) throws FileNotFoundException, IllegalArgumentException, IOException, InterruptedException {
        if (imageName == null) {
            throw new IllegalArgumentException();
        }

        FileInputStream inputStream = new FileInputStream(fileName);
        byte[] bytes = new byte[inputStream.available()];
        while (inputStream.read(bytes) > 0) {
        }
        inputStream.close();

        downloadPCX(bytes, imageName);
    }

    public void downloadBMP(byte[] bmpBuffer, String imageName) throws IllegalArgumentException, IOException, InterruptedException {
        if (imageName == null) {
            throw new IllegalArgumentException();
        }
        if (bmpBuffer == null) {
            throw new IllegalArgumentException();
        }

        // A name starting with 'R' selects format letter 'A', and any other name selects 'B'. An
        // empty name throws StringIndexOutOfBoundsException.
        char cExtName = imageName.charAt(0);
        char cFormat = (cExtName == 'R' ? 'A' : 'B');
        int nIndex = imageName.lastIndexOf("\\");
        // Keeps only the text after the last backslash, so "R:\logo" stores "logo". A name without
        // a backslash is kept whole.
        String strFileName = imageName.substring(nIndex + 1, imageName.length());

        // The sequence is SOH D CR LF, then STX I, the format letter, 'B' and the name, then CR.
        // The file bytes follow unchanged, and STX H CR LF closes the sequence.
        addStrToCommand(String.format("%sD%s%s%sI%cB%s%s", SOH, CR, LF, STX,
                cFormat, strFileName, CR));

        addStrToCommand(bmpBuffer);

        addStrToCommand(String.format("%sH%s%s", STX, CR, LF));
    }

    public void downloadPCX(byte[] pcxBuffer, String imageName) throws IllegalArgumentException, IOException, InterruptedException {
        if (imageName == null) {
            throw new IllegalArgumentException();
        }
        if (pcxBuffer == null) {
            throw new IllegalArgumentException();
        }

        char cExtName = imageName.charAt(0);
        // PCX downloads accept only names starting with 'R' or 'E'. That first letter then picks
        // format letter 'A' or 'B', as for BMP.
        if (cExtName != 'R' && cExtName != 'E') {
            throw new IllegalArgumentException();
        }

        // The PCX header must describe a one-bit, single-plane image, or the upload is refused.
        if (!isBlackWhitePCX(pcxBuffer)) {
            throw new IllegalArgumentException();
        }

        char cFormat = (cExtName == 'R' ? 'A' : 'B');
        int nIndex = imageName.lastIndexOf("\\");
        String strFileName = imageName.substring(nIndex + 1, imageName.length());

        // Same framing as downloadBMP, except that the type letter after the format letter is 'P'
        // instead of 'B'.
        addStrToCommand(String.format("%sD%s%s%sI%cP%s%s", SOH, CR, LF, STX,
                cFormat, strFileName, CR));

        addStrToCommand(pcxBuffer);

        addStrToCommand(String.format("%sH%s%s", STX, CR, LF));
    }

    private boolean isBlackWhitePCX(byte[] pcxBuffer) {
        boolean bBlackWhite = false;

        // Reads fixed PCX header offsets: byte 0 must be 10, byte 3 holds bits per pixel and byte
        // 65 the plane count. A buffer shorter than 66 bytes throws
        // ArrayIndexOutOfBoundsException.
        if (pcxBuffer[0] != 10) {
            return false;
        }

        char nBitsPerPixel = (char) pcxBuffer[3];
        char nPlaneCount = (char) pcxBuffer[65];

        if (nBitsPerPixel == 1 && nPlaneCount == 1) {
            bBlackWhite = true;
        }

        return bBlackWhite;
    }

    /**
     * An inner class, so it needs an enclosing BPLAPrintUtils instance, though none of its methods
     * read the outer fields.
     */
    public class GRFCompress {

        public int GRFWriteData(byte PreChar, int count, byte[] destImageData, int OutputPos) {
            int endWithG, endWithH, endWithg;
            // Splits a run length into blocks of 400 ('z' each), then blocks of 20, then single
            // units, and writes the hex character last. For example, 437 becomes 'z', then 'g' for
            // 20, then 'W' for 17, then the character.
            endWithG = count / 400;
            endWithH = count % 400;
            endWithg = endWithH % 20;
            endWithH = endWithH / 20;

            int index = OutputPos;
            {
                for (int i = 0; i < endWithG; i++, index++) {
                    destImageData[index] = (byte) 'z';
                }

                if (endWithH > 0) {
                    // Block counts 1 to 19 map to 'g' through 'y'.
                    endWithH += 'f';

                    destImageData[index] = (byte) endWithH;
                    index++;
                }

                if (endWithg > 0) {
                    // Unit counts 1 to 19 map to 'G' through 'Y'. A count of 0 or 1 writes only
                    // the character itself.
                    endWithg += 'F';

                    destImageData[index] = (byte) endWithg;
                    index++;
                }

                // The caller must make sure the destination buffer has room, because no bounds are
                // checked. The return value is the next free position.
                destImageData[index] = PreChar;
                index++;
            }

            return index;
        }

        public int GRFDataCompress(byte[] SourceImageData, int SourceImageDataLen, int widthbytes, byte[] DestImageData) throws IOException, InterruptedException {
            int OutputPos = 0;

            // Treats the source as rows of widthbytes bytes. Any leftover bytes beyond whole rows
            // are ignored.
            int heightcount = SourceImageDataLen / widthbytes;

            for (int i = 0; i < heightcount; i++) {
                // Compares the row with the one above it byte by byte. A full match emits one ':'
                // and skips encoding the row.
                if (i >= 1) {
                    //a line identical to the previous one is written as ':'
                    int same_count = 0;

                    for (int temp = 0; temp < widthbytes; temp++) {
                        if (SourceImageData[i * widthbytes + temp] == SourceImageData[(i - 1) * widthbytes + temp]) {
                            same_count = same_count + 1;
                        } else {
                            break;
                        }
                    }

                    if (same_count == widthbytes) {
                        DestImageData[OutputPos] = (byte) ':';
                        OutputPos = OutputPos + 1;
                        same_count = 0;
                        continue;
                    }
                    same_count = 0;
                }

                // Seeds the run with the high nibble of the row's first byte as a hex character.
                // The loop below starts from nibble 1.
                byte data_tmp = (byte) ((SourceImageData[i * widthbytes] & 0xff) >> 4);
                byte curchar = 0;
                byte prechar = 0;

                if (data_tmp >= 0 && data_tmp <= 9) {
                    prechar = (byte) ('0' + data_tmp);
                } else {
                    prechar = (byte) ('A' + (data_tmp - 10));
                }

                int row_dim = widthbytes * 2;
                int count = 0;

                // Walks the row one nibble at a time, high nibble on even j and low nibble on odd
                // j. It builds runs of equal hex characters.
                for (int j = 1; j < row_dim; j++) {
                    // At each byte boundary, checks whether every remaining byte of the row is
                    // zero.
                    if (j % 2 == 0) {
                        int j_half = j / 2;
                        int zero_count = 0;

                        for (int temp = j_half; temp < widthbytes; temp++) {
                            if ((SourceImageData[i * widthbytes + temp] & 0xff) == 0x00) {
                                zero_count = zero_count + 1;
                            } else {
                                break;
                            }
                        }

                        // At least two trailing zero bytes end the row with ','. A single trailing
                        // zero byte is still encoded normally.
                        if (zero_count == widthbytes - j_half) {
                            //there are 2 or more continuous empty data
                            if (zero_count > 1) {
                                // A pending run of a non-zero character is written before the ','.
                                // A pending run of '0' is dropped and left for the ',' to cover.
                                if (prechar != '0') {
                                    if (count > 0) {
                                        count++;
                                    }

                                    OutputPos = GRFWriteData(prechar, count, DestImageData, OutputPos);
                                    count = 0;
                                }

                                DestImageData[OutputPos] = ',';
                                OutputPos++;

                                break;
                            }
                        }
                    }

                    data_tmp = 0;

                    if (j % 2 == 0) {
                        data_tmp = (byte) ((SourceImageData[j / 2 + i * widthbytes] & 0xff) >> 4);
                    } else {
                        data_tmp = (byte) (SourceImageData[j / 2 + i * widthbytes] & 0xff & 0x0f);
                    }

                    if (data_tmp >= 0 && data_tmp <= 9) {
                        curchar = (byte) ('0' + data_tmp);
                    } else {
                        curchar = (byte) ('A' + (data_tmp - 10));
                    }

                    // count holds the repeats after the first occurrence. So three equal
                    // characters leave count at 2, which becomes 3 when the run is written.
                    if (curchar == prechar)
                    //continuous char, make count increase and do not write
                    {
                        count++;
                    } else if (curchar != prechar)
                    //if next char is not equals to previous char, first write previous data to DestImageData
                    {
                        // A count of 0 means the character occurred once. It is written without a
                        // repeat prefix.
                        if (count > 0) {
                            count++;
                        }

                        OutputPos = GRFWriteData(prechar, count, DestImageData, OutputPos);
                        count = 0;
                    }

                    // The last nibble has no following character to trigger a write, so its run is
                    // flushed here.
                    if (j == row_dim - 1)
                    //special process for the last byte in current line
                    {
                        // A single-byte row whose two nibbles are equal is written as ',' for 0x00
                        // or '!' for 0x11, and any other value as a run of two.
                        if (widthbytes == 1 && count == 1) {
                            if (curchar == '0') {
                                //When the row only has a char 0, write a comma to DestImageData.
                                DestImageData[OutputPos] = ',';
                                OutputPos++;
                            } else if (curchar == '1') {
                                //exclamation mark !
                                DestImageData[OutputPos] = '!';
                                OutputPos++;
                            } else {
                                OutputPos = GRFWriteData(curchar, count + 1, DestImageData, OutputPos);
                            }
                        } else {
                            //write the last value of the line
                            if (count > 0) {
                                count++;
                            }

                            // For example, the row FF 00 encodes as "HF" for two 'F's, then "H0"
                            // for two '0's. The row ends with CR LF.
                            OutputPos = GRFWriteData(curchar, count, DestImageData, OutputPos);
                            count = 0;
                        }
                    }

                    prechar = curchar;
                }

                // Every encoded row, including ':' rows, ends with CR LF.
                DestImageData[OutputPos] = 0x0d;
                OutputPos++;
                DestImageData[OutputPos] = 0x0a;
                OutputPos++;
            }

            return OutputPos;
        }

        /**
         * Returns the intensity of the grayscale (0..255) of the given pixel.
         *
         * @param pixel      the color of the pixel
         * @param brightness factor applied to the grey value
         * @return the grayscale conversion
         */
        public int _getGreyLevel(final int pixel, final float brightness) {
            // Averages red, green and blue and ignores alpha. A fully transparent pixel whose
            // color bits are zero therefore reads as grey 0, which counts as dark.
            final float tmp = (float) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0);
            final int bw = (int) (tmp * brightness);
            return bw > 255 ? 255 : bw;
        }

        public int ImageFormatConvert(final Bitmap cg_image, byte[] data_buf) {
            byte[] bitMask = {(byte) 0x80, (byte) 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};

            if (cg_image == null) {
                return -1;
            }

            int bmpHeight = cg_image.getHeight();
            int bmpWidth = cg_image.getWidth();

            int bytes_offset = 0;
            int bit_offset = 0;
            // Scans from the bitmap's bottom row up, so the first stored row is the image's last.
            // The caller flips the rows afterwards.
            for (int hidx = bmpHeight - 1; hidx >= 0; hidx--) {
                bit_offset = 0;
                int bytes_offset_temp = bytes_offset;

                for (int widx = 0; widx < bmpWidth; widx++) {
                    final int grey_value = _getGreyLevel(cg_image.getPixel(widx, hidx), 1.0f);
                    // Grey 128 to 255 sets the bit, and 0 to 127 leaves it 0. For example,
                    // mid-grey RGB(128,128,128) counts as white.
                    if (grey_value > 127) {  //white--->bit 1
                        data_buf[bytes_offset_temp] |= bitMask[bit_offset];
                    }

                    bit_offset++;
                    if ((bit_offset) >= 8) {
                        bytes_offset_temp++;
                        bit_offset = 0;
                    }
                }

                // Advances by the 32-bit-aligned row length in bytes. For example, a width of 100
                // gives (131/32)*32/8 = 16 bytes, matching printImage's padded rows.
                bytes_offset += ((bmpWidth + 31) / 32 * 32) / 8;
            }

            return 0;
        }

    }

    //#endregion

}
