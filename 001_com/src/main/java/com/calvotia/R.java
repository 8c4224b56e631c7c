package com.calvotia;

public final class R {
    private R() {}

    public static final class array {
        public static final int spinner1 = 2130837504;
        public static final int spinner2 = 2130837505;
        public static final int spinnerTime = 2130837506;

        private array() {}
    }

    public static final class id {
        public static final int btn1 = 2131230833;
        public static final int btn2 = 2131230834;
        public static final int btn3 = 2131230835;
        public static final int btn4 = 2131230836;
        public static final int btnBarcode = 2131230837;
        public static final int btnCarsh = 2131230838;
        public static final int btnDoubleHight = 2131230839;
        public static final int btnDoubleWidth = 2131230840;
        public static final int btnEnlarge = 2131230841;
        public static final int btnOpen = 2131230842;
        public static final int btnOverline = 2131230843;
        public static final int btnPrint = 2131230844;
        public static final int btnStart = 2131230845;
        public static final int btnStop = 2131230846;
        public static final int btnTurn = 2131230847;
        public static final int btnUnderline = 2131230848;
        public static final int btnVertical = 2131230849;
        public static final int spinner = 2131232033;
        public static final int spinnerPort = 2131232034;
        public static final int spinnerTime = 2131232035;
        public static final int textSendData = 2131232082;

        private id() {}
    }

    public static final class layout {
        public static final int printer = 2131362099;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131689517;
        public static final int baud = 2131689518;
        public static final int btnBarcode = 2131689519;
        public static final int btnCarsh = 2131689520;
        public static final int btnDoubleHight = 2131689521;
        public static final int btnOverline = 2131689522;
        public static final int btnStart = 2131689523;
        public static final int btnStop = 2131689524;
        public static final int btnTurn = 2131689525;
        public static final int btnUnderline = 2131689526;
        public static final int btnVertical = 2131689527;
        public static final int custormDisplay = 2131689528;
        public static final int doubleWidth = 2131689846;
        public static final int enlarge = 2131689847;
        public static final int hello = 2131689848;
        public static final int model1 = 2131689982;
        public static final int model2 = 2131689983;
        public static final int open = 2131689984;
        public static final int port = 2131689985;
        public static final int textLoop = 2131690012;
        public static final int textTime = 2131690013;

        private string() {}
    }
}
