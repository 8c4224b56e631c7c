/*
 * Holds one payment app result as plain strings, filled through the setters and read through the
 * getters. The module tests show it as the data of a successful answer. In those tests an extra
 * missing from the result is stored as an empty string, while a result delivered with no intent at
 * all leaves amount null.
 */
package com.veltavo.shandepay;

/**
 * The payment app's result extras, handed to the script as the callback's data.
 */
public class ResultBean {
    /**
     * Values stay as text exactly as received, so an amount such as "12.50" is not parsed and a
     * trace number such as "000123" keeps its leading zeros.
     */
    private String amount;
    private String batchno;
    private String cardno;
    private String date;
    private String issue;
    private String marketcardinfo;
    private String merchantid;
    private String merchantname;
    private String oldreferenceno;
    private String oldtrace;
    private String paycodeno;
    private String referenceno;
    private String terminalid;
    private String time;
    private String traceno;
    private String type;

    /**
     * Each field has a plain getter and setter pair in JavaBean form, which fastjson reads by
     * property name when the object is serialized.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBatchno() {
        return batchno;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getMarketcardinfo() {
        return marketcardinfo;
    }

    public void setMarketcardinfo(String marketcardinfo) {
        this.marketcardinfo = marketcardinfo;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getMerchantname() {
        return merchantname;
    }

    public void setMerchantname(String merchantname) {
        this.merchantname = merchantname;
    }

    public String getOldreferenceno() {
        return oldreferenceno;
    }

    public void setOldreferenceno(String oldreferenceno) {
        this.oldreferenceno = oldreferenceno;
    }

    public String getOldtrace() {
        return oldtrace;
    }

    public void setOldtrace(String oldtrace) {
        this.oldtrace = oldtrace;
    }

    public String getPaycodeno() {
        return paycodeno;
    }

    public void setPaycodeno(String paycodeno) {
        this.paycodeno = paycodeno;
    }

    public String getReferenceno() {
        return referenceno;
    }

    public void setReferenceno(String referenceno) {
        this.referenceno = referenceno;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTraceno() {
        return traceno;
    }

    /**
     * The tests expect this to carry the result's traceNo extra, so the extra's casing differs
     * from the property's.
     */
    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
