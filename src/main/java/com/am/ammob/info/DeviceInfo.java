/*
 * Reads the display size in pixels once, at construction, and derives the default banner size from
 * the width.
 */
package com.am.ammob.info;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public static class ScreenInfo {

        private int screenWidth;
        private int screenHeight;

        public ScreenInfo(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The values follow the orientation the screen had at construction.
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getDefaultAMBannerWidth() {
            return screenWidth;
        }

        /**
         * Keeps the 50:320 height-to-width ratio of the screens' banner views.
         */
        public int getDefaultAMBannerHeight() {
            // Multiplying before dividing means integer division drops only the final fraction: a
            // width of 1080 gives 54000 / 320 = 168.
            return screenWidth * 50 / 320;
        }
    }
}
