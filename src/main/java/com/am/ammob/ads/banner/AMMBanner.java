/*
 * Ties the standard banner's visibility events to its show state. When the banner is ready it
 * becomes SHOWN, and later start and stop events switch it between SHOWN and HIDDEN. Its stats go
 * through an AMBannerStatListener built with this banner.
 */
package com.am.ammob.ads.banner;

import android.content.Context;
import android.view.View;

import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.Layer;

/**
 * The standard banner that AMMob gives each screen: its ad view group shows once a page loads.
 */
public class AMMBanner extends AMBanner {

    public AMMBanner(Context context, AdListener adListener, boolean testMode, Layer layer) {
        super(context, adListener, testMode, layer);
        setOnVisibilityChangeListener(new OnVisibilityChangeListener() {
            @Override
            public void onReadyToShow() {
                adViewGroup.setVisibility(View.VISIBLE);
                setShowState(Enums.StandardBannerShowState.SHOWN);
            }

            @Override
            public void onStartShowing() {
                setShowState(Enums.StandardBannerShowState.SHOWN);
            }

            @Override
            public void onStopShowing() {
                setShowState(Enums.StandardBannerShowState.HIDDEN);
            }
        });
        // Without this listener the base class sends no SHOW stats and the web view client sends
        // no CLICK stats.
        statListener = new AMBannerStatListener(context, this);
    }
}
