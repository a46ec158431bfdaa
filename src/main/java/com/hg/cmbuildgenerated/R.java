package com.hg.cmbuildgenerated;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int play_services_app_id = 2131296293;

        private string() {
        }
    }
}
