package com.veltavo.zlbluetooth;

import java.util.List;

/**
 * A label print job as the page sends it: label size in mm, copies, columns side by side and the
 * gap between them, the printer brand, and the templates to print.
 */
public class TemplateBqPlusEntity {
    /**
     * Every field is kept as the text the page sent, so numbers must be parsed by the reader. A
     * field the page leaves out stays null.
     */
    private String width;
    private String height;
    private String number;
    private String labelrow;
    private String labelinterval;
    private String brand;
    /**
     * Null when the page sends no content.
     */
    private List<TemplateContentEntity> content;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLabelrow() {
        return labelrow;
    }

    public void setLabelrow(String labelrow) {
        this.labelrow = labelrow;
    }

    public String getLabelinterval() {
        return labelinterval;
    }

    public void setLabelinterval(String labelinterval) {
        this.labelinterval = labelinterval;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public List<TemplateContentEntity> getContent() {
        return content;
    }

    public void setContent(List<TemplateContentEntity> content) {
        this.content = content;
    }
}
