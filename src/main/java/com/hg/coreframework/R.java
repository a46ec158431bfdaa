package com.hg.coreframework;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int metaButtonBarButtonStyle = 2130903234;
        public static int metaButtonBarStyle = 2130903235;
    }
    public static final class color {
        private color() {}

        public static int black_overlay = 2131034145;
    }
    public static final class drawable {
        private drawable() {}

        public static int hg_logo = 2131165292;
    }
    public static final class id {
        private id() {}

        public static int adlayout = 2131230782;
        public static int expansion_file_permission_retry_button = 2131230817;
        public static int expansion_file_permission_settings_button = 2131230818;
        public static int expansion_file_permission_status_layout = 2131230819;
        public static int moregames = 2131230845;
        public static int moregames_play_button = 2131230846;
        public static int web_view = 2131230931;
    }
    public static final class layout {
        private layout() {}

        public static int activity_expansion_file_no_read_permission = 2131427356;
        public static int moregames = 2131427360;
    }
    public static final class string {
        private string() {}

        public static int T_ANDROIDM_PERMISSION_BUTTON_RETRY = 2131558405;
        public static int T_ANDROIDM_PERMISSION_BUTTON_SURE = 2131558406;
        public static int T_ANDROIDM_PERMISSION_DOWNLOAD_FAILED = 2131558407;
        public static int T_ANDROIDM_PERMISSION_EXPLANATION_TITLE = 2131558408;
        public static int T_ANDROIDM_PERMISSION_HEADLINE = 2131558409;
        public static int T_ANDROIDM_PERMISSION_OBB_READ = 2131558410;
        public static int T_ANDROIDM_PERMISSION_OBB_TEXT = 2131558411;
        public static int T_ANDROIDM_PERMISSION_SETTINGS = 2131558412;
        public static int T_ANDROIDM_PERMISSION_STORAGE_TEXT = 2131558413;
        public static int T_ANDROIDM_PERMISSION_SURE = 2131558414;
        public static int dialog_cellular_no = 2131558469;
        public static int dialog_cellular_text = 2131558470;
        public static int dialog_cellular_title = 2131558471;
        public static int dialog_cellular_yes = 2131558472;
        public static int state_require_cellular_permission = 2131558477;
        public static int text_button_pause = 2131558479;
        public static int text_button_resume = 2131558480;
        public static int text_button_retry = 2131558481;
        public static int text_validation_failed = 2131558482;
        public static int title_activity_expansion_file_brige = 2131558483;
    }
    public static final class styleable {
        private styleable() {}

        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = { 2130903234, 2130903235 };
    }
    public static final class xml {
        private xml() {}

        public static int file_paths = 2131755008;
    }
}
