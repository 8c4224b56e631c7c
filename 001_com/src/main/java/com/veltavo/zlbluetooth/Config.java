/*
 * Shared constants: response codes, preference keys for stored printer addresses, and the two
 * print-type labels.
 */
package com.veltavo.zlbluetooth;

public interface Config {


    interface Response_CODE {

        int success = 200;

        int fail = 401;

    }

    interface SP_CODE {

        String address_receipts = "BTAddress";

        String address_TAG = "BTAddress2";

    }

    interface PRINT_TYPE {

        /**
         * 小票
         */
        String receipts = "小票";

        /**
         * 标签
         */
        String TAG = "标签";

    }

}
