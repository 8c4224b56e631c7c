/*
 * One line of printed content and its formatting options, all held as strings. Size and layout
 * levels start at "0" rather than null, so they read as "0" when a setter is never called. Logo,
 * QR code, bold and barcode flags start null. setLayout and setBold return this so calls can be
 * chained.
 */
package com.veltavo.zlbluetooth;

public class TemplatesBean {

    private String content;
    /**
     * Height, width and layout default to "0" so a template built with content only still has
     * numeric-looking levels.
     */
    private String heightLevel = "0";
    private String widthLevel = "0";
    /**
     * These flags stay null until set; readers must handle null as well as any set value.
     */
    private String isLogo;
    private String isQRCode;
    private String layout = "0";
    private String bold;
    private String isBarCode;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeightLevel() {
        return heightLevel;
    }

    public void setHeightLevel(String heightLevel) {
        this.heightLevel = heightLevel;
    }

    public String getWidthLevel() {
        return widthLevel;
    }

    public void setWidthLevel(String widthLevel) {
        this.widthLevel = widthLevel;
    }

    public String getIsLogo() {
        return isLogo;
    }

    public void setIsLogo(String isLogo) {
        this.isLogo = isLogo;
    }

    public String getIsQRCode() {
        return isQRCode;
    }

    public void setIsQRCode(String isQRCode) {
        this.isQRCode = isQRCode;
    }

    public String getLayout() {
        return layout;
    }

    /**
     * Unlike most setters here, this returns the bean so calls like setLayout("1").setBold("1")
     * can be chained.
     */
    public TemplatesBean setLayout(String layout) {
        this.layout = layout;
        return this;
    }

    public String getBold() {
        return bold;
    }

    public TemplatesBean setBold(String bold) {
        this.bold = bold;
        return this;
    }

    public String getIsBarCode() {
        return isBarCode;
    }

    public void setIsBarCode(String isBarCode) {
        this.isBarCode = isBarCode;
    }
}
