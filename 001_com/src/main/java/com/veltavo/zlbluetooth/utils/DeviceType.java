/*
 * Maps device kinds to the string codes stored in each constant, and getEnum finds the constant
 * for a code by comparing it with each constant's code in turn.
 */
package com.veltavo.zlbluetooth.utils;

public enum DeviceType {


    Ticket_Printer("0"),
    Label_Printer("1"),
    Price_Printer("2"),
    Electronic_Scale("3"),
    Barcode_Scale("4"),
    Dispiay("5"),
    Cashbox("6"),
    All("100")
    ;

    private String value;

    DeviceType(String value) {
        this.value = value;
    }

    /**
     * 设备类型
     * 0:小票打印,1标签打印,2价签打印,3电子秤模块
     * 4条码秤接口
     * 5客显
     * 6钱箱
     * 100 全功能设备
     *
     * @return 对应的设备类型，找不到时返回 null
     */
    public static DeviceType getEnum(String value) {
        DeviceType[] types = DeviceType.values();
        for (int i = 0; i < types.length; i++) {
            // Codes must match exactly, so " 1" finds nothing; a null value matches no constant
            // and also gives null.
            if (types[i].getValue().equals(value)) {
                return types[i];
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
