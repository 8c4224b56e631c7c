package com.veltavo.zlbluetooth.utils;

import com.gprinter.command.EscCommand;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds a label job, encoded as GB18030 so Chinese prints.
 * <ul>
 * <li>XINYE, JIABO and the BJQ price tag speak TSPL: SIZE, GAP, DIRECTION, REFERENCE, SET TEAR,
 * CLS, TEXT, BARCODE, PRINT, SOUND and CASHDRAWER, sizes in mm and positions in dots.</li>
 * <li>LEDEN speaks DPL, the records BPLAPrintUtils writes: startJob to endJob make one job whose
 * records give positions and sizes in dots, the rotation as 1 to 4 (0, 90, 180, 270 degrees
 * counter-clockwise) and the font as a 3-digit id after font "9".</li>
 * </ul>
 */
public class LabelPrintCommand {
    /**
     * The start-of-text byte 0x02, which opens DPL system-level records.
     */
    private static final char STX = 2;
    private static final String CRLF = "\r\n";
    /**
     * GB18030 can encode every Unicode character, so Chinese text never falls back to a
     * replacement.
     */
    private static final Charset CHARSET = Charset.forName("GB18030");
    /**
     * Records are appended in call order and never cleared, so one instance builds one job.
     */
    private final Vector<Byte> command = new Vector<>();

    public enum DIRECTION {
        FORWARD(0),
        BACKWARD(1);
        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);
        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum BARCODETYPE {
        CODE128("128");
        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }
    }

    /**
     * Whether the human-readable text is printed under a barcode.
     */
    public enum READABEL {
        EANBEL(1);
        private final int value;

        READABEL(int value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0),
        ROTATION_90(90),
        ROTATION_180(180),
        ROTATION_270(270);
        private final int value;

        ROTATION(int value) {
            this.value = value;
        }

        /**
         * Degrees that are not a quarter turn print unrotated.
         */
        public static ROTATION getRotation(int degrees) {
            // For example, 45 matches nothing and prints as ROTATION_0.
            for (ROTATION rotation : values()) {
                if (rotation.value == degrees) {
                    return rotation;
                }
            }
            return ROTATION_0;
        }
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");
        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    /**
     * Character magnification, 1 to 10 times.
     */
    public enum FONTMUL {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8, MUL_9, MUL_10;

        /**
         * Anything but "1" to "10" is normal size.
         */
        public static FONTMUL getFONTMUL(String multiple) {
            // "2" gives index 1, MUL_2. "0", "11" or "abc" fall outside 0 to 9 and give MUL_1.
            int index = PrintUtils.StringToInt(multiple) - 1;
            return index >= 0 && index < values().length ? values()[index] : MUL_1;
        }
    }

    /**
     * The cash drawer pin.
     */
    public enum FOOT {
        F5(1);
        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    private void add(String record) {
        for (byte b : record.getBytes(CHARSET)) {
            command.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void addUserCommand(String record) {
        add(record);
    }

    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm" + CRLF);
    }

    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm" + CRLF);
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.value + "," + mirror.value + CRLF);
    }

    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y + CRLF);
    }

    public void addTear(EscCommand.ENABLE enable) {
        // The constant's name is written as the setting's value.
        add("SET TEAR " + enable.name() + CRLF);
    }

    public void addCls() {
        add("CLS" + CRLF);
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             int narrow, int wide, String content) {
        // Content goes between double quotes as it is, so it must hold no double quote of its own.
        add("BARCODE " + x + "," + y + ",\"" + type.value + "\"," + height + "," + readable.value + ","
                + rotation.value + "," + narrow + "," + wide + ",\"" + content + "\"" + CRLF);
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMultiple, FONTMUL yMultiple, String text) {
        // The multipliers are written as ordinal plus one: MUL_3 writes 3.
        add("TEXT " + x + "," + y + ",\"" + font.value + "\"," + rotation.value + "," + (xMultiple.ordinal() + 1)
                + "," + (yMultiple.ordinal() + 1) + ",\"" + text + "\"" + CRLF);
    }

    /**
     * Prints sets labels, each copies times.
     */
    public void addPrint(int sets, int copies) {
        add("PRINT " + sets + "," + copies + CRLF);
    }

    public void addPrint(int sets) {
        add("PRINT " + sets + CRLF);
    }

    public void addSound(int level, int interval) {
        add("SOUND " + level + "," + interval + CRLF);
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        add("CASHDRAWER " + foot.value + "," + onTime + "," + offTime + CRLF);
    }

    // DPL (LEDEN)

    /**
     * The job begins as BPLAPrintUtils.setLabelSize begins it.
     */
    public void startJob() {
        add(STX + "N" + CRLF);
    }

    /**
     * The label's width and length in dots.
     */
    public void addDef(int width, int height) {
        // Zero-padded to four digits: width 384 writes Kw0384.
        add(STX + String.format("Kw%04d", width) + CRLF + STX + String.format("c%04d", height) + CRLF);
    }

    /**
     * Label formatting begins; the records that follow are placed on the label.
     */
    public void addStart() {
        add(STX + "L" + CRLF + "A2" + CRLF);
    }

    /**
     * Adds no record: each DPL text record names its own font.
     */
    public void addFont(int font) {
    }

    /**
     * @param sizes width and height multiplier
     */
    public void addText(int font, String angle, String[] sizes, String x, String y, String text) {
        // Row (y) comes before column (x). Angle "1", sizes 1 and 1, font 2, x 10, y 20 and text A
        // give 191100200200010A. A non-numeric x or y throws NumberFormatException.
        add(String.format("%s9%s%s%03d%04d%04d%s", angle, sizes[0].trim(), sizes[1].trim(), font,
                Integer.parseInt(y), Integer.parseInt(x), text) + CRLF);
    }

    public void addTestText(int x, int y, String text, int font) {
        addText(font, "1", new String[]{"1", "1"}, String.valueOf(x), String.valueOf(y), text);
    }

    /**
     * A CODE128 barcode (type E, as BPLAPrintUtils sends it).
     *
     * @param sizes narrow and wide bar width in dots
     */
    public void addBCD(String x, String y, String angle, String[] sizes, String height, String text) {
        // Here the wide bar width comes before the narrow one, and height takes three digits:
        // height 50 writes 050.
        add(String.format("%sE%s%s%03d%04d%04d%s", angle, sizes[1].trim(), sizes[0].trim(), Integer.parseInt(height),
                Integer.parseInt(y), Integer.parseInt(x), text) + CRLF);
    }

    public void addQTY(int quantity) {
        // Quantity 2 writes Q0002.
        add(String.format("Q%04d", quantity) + CRLF);
    }

    /**
     * Label formatting ends and the label prints.
     */
    public void addEnd() {
        add("E" + CRLF);
    }

    /**
     * Adds no record: E above already ends the job.
     */
    public void endJob() {
    }
}
