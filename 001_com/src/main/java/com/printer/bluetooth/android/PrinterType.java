package com.printer.bluetooth.android;

/**
 * Receipt printer models by paper width: T5 for 58 mm paper, T9 for 80 mm, each with the dots a
 * line holds at 8 dots per mm.
 */
public enum PrinterType {
    /**
     * 384 dots is 48 mm at 8 dots per mm; 576 is 72 mm.
     */
    T5(384),
    T9(576);

    private final int paperWidth;

    PrinterType(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    public int getPaperWidth() {
        return paperWidth;
    }
}
