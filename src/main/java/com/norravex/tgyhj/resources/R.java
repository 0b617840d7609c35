package com.norravex.tgyhj.resources;

public final class R {

    private R() { }

    public static final class xml {

        private xml() { }

        public static final int sdk_provider_paths = 2131689473;
    }
    public static final class drawable {
        private drawable() { }

        public static final int notify_icon_small = 2131099834;
    }
}
