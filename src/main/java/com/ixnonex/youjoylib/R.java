package com.ixnonex.youjoylib;

public final class R {

    public static final class id {
        public static final int allresult_get_phone = 2131361800;

        public id() {
        }
    }

    public static final class layout {
        public static final int activity_allpay_third_result = 2130903043;

        public layout() {
        }
    }

    public static final class raw {
        public static final int button = 2131034112;

        public raw() {
        }
    }

    public static final class drawable {
        public static final int card_safe_title = 2130837538;
        public static final int phone = 2130837638;
        public static final int safe_title_new = 2130837664;
        public static final int third_pay_result_wait_bg = 2130837678;

        public drawable() {
        }
    }

    public static final class dimen {
        public static final int pay_result_14_0 = 2131099656;
        public static final int pay_result_15 = 2131099653;
        public static final int pay_result_2 = 2131099654;
        public static final int pay_result_200 = 2131099652;
        public static final int pay_result_264 = 2131099649;
        public static final int pay_result_3 = 2131099650;
        public static final int pay_result_31 = 2131099651;
        public static final int pay_result_417 = 2131099648;
        public static final int pay_result_5 = 2131099655;
        public static final int pay_result_8_0 = 2131099657;

        public dimen() {
        }
    }
}
