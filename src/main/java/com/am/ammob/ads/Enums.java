/*
 * Groups the constants that banner settings, show states and stat events take.
 */
package com.am.ammob.ads;

public class Enums {

    /**
     * The file name is that of the cross image in the assets, without ".png".
     */
    public enum CrossMode {
        /**
         * BaseBanner maps server numbers to these constants by ordinal, so reordering them changes
         * what each number means. HIDE has no image, so its file name is null.
         */
        SQUARE("cross"), CLOSE("close"), SKIP("skip"), HIDE(null);

        private String fileName;

        CrossMode(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public enum CrossPosition {
        RIGHT_TOP_CORNER, RIGHT_BOTTOM_CORNER, LEFT_TOP_CORNER, LEFT_BOTTOM_CORNER
    }

    public enum StandardBannerShowState {
        HIDDEN, SHOWN
    }

    public enum StatType {
        SHOW, CLICK
    }

    public enum TextType {
        HTML, URL
    }
}
