// Stand-in for the qstumn VerticalTabLayout library (q.rorbin.verticaltablayout).
package q.rorbin.verticaltablayout.widget;

/**
 * A tab of a VerticalTabLayout, with the descriptions a TabAdapter gives for it.
 */
public interface ITabView {

    /** A tab's text: its content, size in sp, and colours when selected and not. */
    class TabTitle {
        private final String content;
        private final int textSize;
        private final int colorSelected;
        private final int colorNormal;

        private TabTitle(Builder builder) {
            this.content = builder.content;
            this.textSize = builder.textSize;
            this.colorSelected = builder.colorSelected;
            this.colorNormal = builder.colorNormal;
        }

        public String getContent() {
            return content;
        }

        public int getTextSize() {
            return textSize;
        }

        public int getColorSelected() {
            return colorSelected;
        }

        public int getColorNormal() {
            return colorNormal;
        }

        public static class Builder {
            private String content = "";
            private int textSize = 16;
            private int colorSelected = 0xFFFF4081;
            private int colorNormal = 0xFF757575;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTextSize(int sizeSp) {
                this.textSize = sizeSp;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                this.colorSelected = colorSelected;
                this.colorNormal = colorNormal;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }

    /** A tab's icon. */
    class TabIcon {
    }

    /** A tab's badge. */
    class TabBadge {
    }
}
