/*
 * Routes the web view's page events to its banner: each finished page counts as a display, and
 * each link the page follows counts as a click.
 */
package com.am.ammob.ads.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.am.ammob.ads.Enums;

public class AMWebViewClient extends WebViewClient {

    private AMBaseBanner banner;

    public AMWebViewClient(AMBaseBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        banner.onAdDisplayed();
    }

    /**
     * A link followed in the banner is a click: reported, then opened outside the banner.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (banner.statListener != null) {
            banner.statListener.sendStat(Enums.StatType.CLICK);
        }
        banner.openClickUrl(url);
        // Returning true keeps the web view from loading the link itself.
        return true;
    }
}
