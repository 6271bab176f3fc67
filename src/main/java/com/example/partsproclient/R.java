package com.example.partsproclient;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 0x7F04001C;
        public static int ic_launcher_foreground = 0x7F04001D;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7F080000;
        public static int ic_launcher_round = 0x7F080001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7F0A0003;
        public static int gcm_defaultSenderId = 0x7F0A0023;
        public static int google_api_key = 0x7F0A0024;
        public static int google_app_id = 0x7F0A0025;
        public static int google_crash_reporting_api_key = 0x7F0A0026;
        public static int google_storage_bucket = 0x7F0A0027;
        public static int project_id = 0x7F0A006F;
        private string() {}
    }

    public static final class style {
        public static int Theme_PharmaOrderingClient = 0x7F0B0009;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7F0D0000;
        public static int data_extraction_rules = 0x7F0D0001;
        public static int network_security_config = 0x7F0D0002;
        private xml() {}
    }
}
