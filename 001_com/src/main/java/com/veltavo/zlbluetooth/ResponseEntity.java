package com.veltavo.zlbluetooth;

/**
 * The outcome a dialog or print job reports back to a module: a Config.Response_CODE, a message,
 * and for a chosen printer the printer itself.
 */
public class ResponseEntity {
    /**
     * The code starts at 0, and msg and data at null, until they are set.
     */
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
