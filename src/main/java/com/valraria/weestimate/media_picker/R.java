package com.valraria.weestimate.media_picker;

public final class R {
    private R() {}

    public static final class drawable {
        public static int video_start=0x7f0801c3;
        public static int video_stop=0x7f0801c4;

        private drawable() {}
    }

    public static final class id {
        public static int textVideoTimer=0x7f0a0312;
        public static int texture=0x7f0a0326;
        public static int video=0x7f0a034a;

        private id() {}
    }

    public static final class layout {
        public static int activity_video_capture=0x7f0d0025;

        private layout() {}
    }

    public static final class string {
        public static int camera_error=0x7f140039;

        private string() {}
    }

    public static final class style {
        public static int Theme_AppCompat_Translucent=0x7f150273;

        private style() {}
    }
}
