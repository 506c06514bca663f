/*
 * An interstitial banner with no settings beyond those of BaseBanner.
 */
package com.am.ammob.ads.interstitial;

import com.am.ammob.ads.BaseBanner;

import java.io.Serializable;

public class IBanner extends BaseBanner implements Serializable {
}
