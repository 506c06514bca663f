/*
 * Told when an interstitial page has finished loading, or when its layer has no banner.
 */
package com.am.ammob.ads.interstitial;

public interface AMIListener {

    void onReadyToShow();

    void onFailToLoad();
}
