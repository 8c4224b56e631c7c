/*
 * Plain data holder for one print job's settings. Page width, print type, copy count, tail line
 * and cut escape are all kept as strings. The job's content is an ordered list of TemplatesBean
 * lines. It has no logic; callers fill it through setters and read it back through getters.
 */
package com.veltavo.zlbluetooth;

import java.util.List;

public class PrintConfigBean {

    private String pageWidth;

    private String printType;

    private String printNumber;

    private String tailLine;

    private String cutEsc;

    /**
     * Each entry is one printable line with its own formatting flags; the list order is the print
     * order.
     */
    private List<TemplatesBean> templates;

    public String getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(String pageWidth) {
        this.pageWidth = pageWidth;
    }

    public String getPrintNumber() {
        return printNumber;
    }

    public void setPrintNumber(String printNumber) {
        this.printNumber = printNumber;
    }

    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    /**
     * The accessor name uses a lowercase "l", but it reads and writes the tailLine field.
     */
    public String getTailline() {
        return tailLine;
    }

    public void setTailline(String tailline) {
        this.tailLine = tailline;
    }

    public String getCutEsc() {
        return cutEsc;
    }

    public void setCutEsc(String cutEsc) {
        this.cutEsc = cutEsc;
    }

    public List<TemplatesBean> getTemplates() {
        return templates;
    }

    public void setTemplates(List<TemplatesBean> templates) {
        this.templates = templates;
    }
}
