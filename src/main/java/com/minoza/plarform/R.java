package com.minoza.plarform;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_noti = 2131165413;
        public static int ic_noti_large = 2131165414;

        private drawable() {}
    }

    public static final class string {
        public static int app_id = 2131755041;
        public static int app_name = 2131755042;
        public static int push_name = 2131755275;

        private string() {}
    }

    public static final class xml {
        public static int filepaths = 2131951619;
        public static int network_security_config = 2131951621;
        public static int provider_paths = 2131951622;

        private xml() {}
    }
}
