/*
 * Holds one template's print count and its items as plain beans. The fields are filled through the
 * setters and read back through the getters. Nothing here parses or checks a value: numbers that
 * arrive as strings stay strings.
 */
package com.veltavo.zlbluetooth;

import java.util.List;

/**
 * One label template and how many tickets of it to print.
 */
public class TemplateContentEntity {
    /**
     * The count is kept as text exactly as it arrives and is never parsed here.
     */
    private String printTicketNums;
    /**
     * Items are kept in the order they were supplied.
     */
    private List<LabelTemplateBean> labelTemplate;

    public String getPrintTicketNums() {
        return printTicketNums;
    }

    public void setPrintTicketNums(String printTicketNums) {
        this.printTicketNums = printTicketNums;
    }

    public List<LabelTemplateBean> getLabelTemplate() {
        return labelTemplate;
    }

    public void setLabelTemplate(List<LabelTemplateBean> labelTemplate) {
        this.labelTemplate = labelTemplate;
    }

    /**
     * One item on the label: a text, or a barcode when isBarCode is 1. Positions are in mm, the
     * angle in degrees, font and barcodesize two comma-separated numbers.
     */
    public static class LabelTemplateBean {
        /**
         * Any value other than 1, including the default 0, makes the item a text.
         */
        private int isBarCode;
        private String text;
        /**
         * This is used for barcodes. The two numbers stay in one string and are split wherever the
         * label is built.
         */
        private String barcodesize;
        /**
         * Unlike most other measures, the position arrives already as ints. Unset, it is 0.
         */
        private int directionX;
        private int directionY;
        /**
         * The value stays a string; converting it to a number is left to whoever reads it.
         */
        private String height;
        private String angle;
        private String font;

        public int getIsBarCode() {
            return isBarCode;
        }

        public void setIsBarCode(int isBarCode) {
            this.isBarCode = isBarCode;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBarcodesize() {
            return barcodesize;
        }

        public void setBarcodesize(String barcodesize) {
            this.barcodesize = barcodesize;
        }

        public int getDirectionX() {
            return directionX;
        }

        public void setDirectionX(int directionX) {
            this.directionX = directionX;
        }

        public int getDirectionY() {
            return directionY;
        }

        public void setDirectionY(int directionY) {
            this.directionY = directionY;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getAngle() {
            return angle;
        }

        public void setAngle(String angle) {
            this.angle = angle;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }
    }
}
