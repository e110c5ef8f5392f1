package q.rorbin.verticaltablayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int indicator_color = 0x7f040168;
        public static final int indicator_corners = 0x7f040169;
        public static final int indicator_gravity = 0x7f04016c;
        public static final int indicator_width = 0x7f04016f;
        public static final int tab_height = 0x7f04032f;
        public static final int tab_margin = 0x7f040330;
        public static final int tab_mode = 0x7f040331;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 0x7f0600f6;
        public static final int colorPrimary = 0x7f0600f7;
        public static final int colorPrimaryDark = 0x7f0600f8;

        private color() {
        }
    }

    public static final class drawable {
        public static final int man_01_none = 0x7f08015e;
        public static final int man_01_pressed = 0x7f08015f;
        public static final int man_02_none = 0x7f080160;
        public static final int man_02_pressed = 0x7f080161;
        public static final int man_03_none = 0x7f080162;
        public static final int man_03_pressed = 0x7f080163;
        public static final int man_04_none = 0x7f080164;
        public static final int man_04_pressed = 0x7f080165;

        private drawable() {
        }
    }

    public static final class id {
        public static final int fill = 0x7f0901dc;
        public static final int fixed = 0x7f0901e9;
        public static final int left = 0x7f09034e;
        public static final int right = 0x7f0904c0;
        public static final int scrollable = 0x7f090536;

        private id() {
        }
    }

    public static final class layout {
        public static final int item_qtabview = 0x7f0b0216;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0021;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] VerticalTabLayout = {0x7f040168, 0x7f040169, 0x7f04016c, 0x7f04016f, 0x7f04032f, 0x7f040330, 0x7f040331};
        public static final int VerticalTabLayout_indicator_color = 0;
        public static final int VerticalTabLayout_indicator_corners = 1;
        public static final int VerticalTabLayout_indicator_gravity = 2;
        public static final int VerticalTabLayout_indicator_width = 3;
        public static final int VerticalTabLayout_tab_height = 4;
        public static final int VerticalTabLayout_tab_margin = 5;
        public static final int VerticalTabLayout_tab_mode = 6;

        private styleable() {
        }
    }
}
