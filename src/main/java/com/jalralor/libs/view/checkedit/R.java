package com.jalralor.libs.view.checkedit;

public final class R {
    public static final class drawable {
        public static final int ic_input_clear = 2130837765;
        public static final int ic_input_error = 2130837766;
        public static final int ic_input_tip_arrow = 2130837767;
        public static final int ic_input_tip_bg = 2130837768;
        public static final int ic_input_validate_error = 2130837769;
    }

    public static final class id {
        public static final int text = 2131493259;
    }

    public static final class layout {
        public static final int view_check_edit_popup = 2130903218;
    }

    public static final class string {
        public static final int char_length_validator_max_limit_exceeded = 2131099713;
        public static final int char_length_validator_min_limit_exceeded = 2131099714;
        public static final int check_edit_view_not_empty_validator_message = 2131099716;
        public static final int check_edit_view_phone_validator_message = 2131099717;
        public static final int integer_validator_max_limit_exceeded = 2131099731;
        public static final int integer_validator_min_limit_exceeded = 2131099732;
        public static final int integer_validator_not_a_number = 2131099733;
    }
}
