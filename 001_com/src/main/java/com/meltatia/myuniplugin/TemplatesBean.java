/*
 * Holds one template's content, height and width levels, and logo and QR-code flags as strings
 * with plain accessors; the flag getters fall back to "0".
 */
package com.meltatia.myuniplugin;

public class TemplatesBean {
    private String heightLevel;
    private String widthLevel;
    private String content;
    private String isLogo;
    private String isQRCode;


    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getHeightLevel() {
        return this.heightLevel;
    }

    public void setHeightLevel(String heightLevel) {
        this.heightLevel = heightLevel;
    }

    public String getWidthLevel() {
        return this.widthLevel;
    }

    public void setWidthLevel(String widthLevel) {
        this.widthLevel = widthLevel;
    }

    public String getIsLogo() {
        // A null logo flag reads as "0"; any other stored value is returned unchanged.
        if (isLogo == null) {
            return "0";
        }
        return isLogo;
    }

    public void setIsLogo(String isLogo) {
        this.isLogo = isLogo;
    }

    public String getIsQRCode() {
        // The QR-code flag gets the same fallback, so null reads as "0".
        if (isQRCode == null) {
            return "0";
        }
        return isQRCode;
    }

    public void setIsQRCode(String isQRCode) {
        this.isQRCode = isQRCode;
    }
}
