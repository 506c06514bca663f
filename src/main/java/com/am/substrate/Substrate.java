/*
 * Wraps an inflated layout in a FrameLayout root and lays a fixed-size holder over its top; the
 * RelativeLayout that fills the holder is where banners are drawn.
 */
package com.am.substrate;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.am.ammob.info.DeviceInfo;

/**
 * Sets the activity's content to its layout with the ad view group laid over the top of it.
 */
public class Substrate {

    private RelativeLayout adViewGroup;

    public Substrate(Activity activity, int layoutId) {
        FrameLayout root = new FrameLayout(activity);
        // Passing root as the parent without attaching it gives the content FrameLayout params
        // built from the layout's own size attributes.
        View content = activity.getLayoutInflater().inflate(layoutId, root, false);
        root.addView(content);

        // The holder has the exact banner size, which AMBanner.draw reads from the group's parent.
        DeviceInfo.ScreenInfo screenInfo = new DeviceInfo.ScreenInfo(activity);
        FrameLayout adHolder = new FrameLayout(activity);
        adViewGroup = new RelativeLayout(activity);
        adHolder.addView(adViewGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second so it draws over the content; the tests reach the ad group as root child 1,
        // then that holder's child 0.
        root.addView(adHolder, new FrameLayout.LayoutParams(screenInfo.getDefaultAMBannerWidth(), screenInfo.getDefaultAMBannerHeight(), Gravity.TOP));

        activity.setContentView(root);
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }
}
