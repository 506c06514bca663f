/*
 * Callbacks a banner's view receives when it is ready, when it starts showing and when it stops
 * showing.
 */
package com.am.ammob.ads.banner;

public interface OnVisibilityChangeListener {

    void onReadyToShow();

    void onStartShowing();

    void onStopShowing();
}
