package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {}

        public static int fastScrollEnabled = 2130772482;
        public static int fastScrollHorizontalThumbDrawable = 2130772483;
        public static int fastScrollHorizontalTrackDrawable = 2130772484;
        public static int fastScrollVerticalThumbDrawable = 2130772485;
        public static int fastScrollVerticalTrackDrawable = 2130772486;
        public static int layoutManager = 2130772654;
        public static int reverseLayout = 2130772990;
        public static int spanCount = 2130773074;
        public static int stackFromEnd = 2130773090;
        public static int recyclerViewStyle = 2130772981;
    }

    public static final class dimen {
        private dimen() {}

        public static int fastscroll_default_thickness = 2131165387;
        public static int fastscroll_margin = 2131165388;
        public static int fastscroll_minimum_range = 2131165389;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165401;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165402;
        public static int item_touch_helper_swipe_escape_velocity = 2131165403;
    }

    public static final class id {
        private id() {}

        public static int item_touch_helper_previous_elevation = 2131362254;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] RecyclerView = {
            16842948,
            16842987,
            16842993,
            2130772482,
            2130772483,
            2130772484,
            2130772485,
            2130772486,
            2130772654,
            2130772990,
            2130773074,
            2130773090
        };

        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

    }
}
