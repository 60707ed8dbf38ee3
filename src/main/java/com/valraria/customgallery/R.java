package com.valraria.customgallery;

public final class R {
    private R() {
    }
    public static final class anim {
        private anim() {
        }
        public static int alpha_in = 2130968588;
        public static int alpha_out = 2130968589;
        public static int gallery_in = 2130968613;
        public static int gallery_out = 2130968614;
        public static int item_in = 2130968616;
        public static int item_out = 2130968617;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int image_not_found = 2131231067;
        public static int loading_image = 2131231072;
    }
    public static final class id {
        private id() {
        }
        public static int fragmentContainer = 2131362189;
        public static int image_view = 2131362240;
        public static int image_view_pager = 2131362242;
        public static int item_image_view = 2131362253;
        public static int photo_recycler_view = 2131362434;
        public static int progress_bar = 2131362449;
    }
    public static final class layout {
        private layout() {
        }
        public static int activity_fragment = 2131558432;
        public static int fragment_photo_gallery = 2131558483;
        public static int full_image_pager = 2131558489;
        public static int full_image_view = 2131558490;
        public static int gallery_item = 2131558491;
    }
    public static final class string {
        private string() {
        }
        public static int app_name = 2132017190;
        public static int back = 2132017193;
        public static int close = 2132017235;
        public static int estimate_photos = 2132017287;
        public static int title_activity_image_view = 2132017645;
        public static int title_photo_gallery_activity = 2132017651;
    }
    public static final class style {
        private style() {
        }
        public static int ActionBarOverlay = 2132082688;
        public static int btn = 2132083887;
        public static int title_bar = 2132083890;
    }
}
