/*
 * Drives the show cycle for one web view. start picks a random banner of the layer's first level
 * and loads it as HTML or as an address. The web view client reports each finished page to
 * onAdDisplayed, which may send a SHOW stat and, for a Banner, schedules start again after its
 * refresh rate. Subclasses hook onAdDisplayed and onNoBanner, click addresses leave through
 * openUrl as a view intent on the main thread, and stop cancels everything pending.
 */
package com.am.ammob.ads.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.BaseBanner;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.StatListener;
import com.am.pumper.Logging;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * A web view that shows the banners of its layer, starting at the layer's first level.
 */
public abstract class AMBaseBanner extends WebView {

    protected Context context;

    /**
     * Bound to the main looper, so refreshes and intents posted from any thread run on the thread
     * the web view lives on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected Layer layer;

    protected BaseBanner currentBanner;

    protected int currentLevelId;

    protected int width;

    protected int height;

    protected AMWebViewClient amWebViewClient;

    protected StatListener statListener;

    private boolean testMode;

    private Runnable refreshRateDelay = new Runnable() {
        @Override
        public void run() {
            onRefreshRateDelayFinished();
        }
    };

    public AMBaseBanner(Context context, AdListener adListener, boolean testMode, Layer layer) {
        super(context);
        this.context = context;
        this.testMode = testMode;
        this.layer = layer;
    }

    public String getLogPrefix() {
        return getClass().getSimpleName() + ": ";
    }

    public BaseBanner getCurrentBanner() {
        return currentBanner;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void start() {
        // Each start goes back to the first level; start never takes a banner from a later level.
        currentLevelId = layer.getFirstLevelId();
        currentBanner = layer.getRandomBanner(currentLevelId);
        if (currentBanner == null) {
            onNoBanner();
        } else {
            loadCurrentBanner();
        }
    }

    protected void loadCurrentBanner() {
        Logging.trace(getLogPrefix() + "load " + currentBanner.getCompany() + " " + currentBanner.getName());
        if (currentBanner.getTextType() == Enums.TextType.HTML) {
            loadDataWithBaseURL(currentBanner.getBaseUrl(), currentBanner.getText(), "text/html", "UTF-8", null);
        } else {
            loadUrl(currentBanner.getText());
        }
    }

    /**
     * Called when the banner's page has loaded. The layer's statProb is the percentage of shows
     * that are reported.
     */
    public void onAdDisplayed() {
        // nextInt(100) gives 0 to 99, so a statProb of 30 reports about 30 of every 100 shows, 0
        // reports none and 100 reports all.
        if (statListener != null && new Random().nextInt(100) < layer.getStatProb()) {
            statListener.sendStat(Enums.StatType.SHOW);
        }
        if (currentBanner instanceof Banner) {
            // The refresh rate is in seconds: 30 becomes a 30000 ms delay before
            // onRefreshRateDelayFinished restarts the cycle.
            startAdRefreshRateDelay(((Banner) currentBanner).getRefreshRate() * 1000);
        }
    }

    protected void startAdRefreshRateDelay(int delay) {
        handler.postDelayed(refreshRateDelay, delay);
    }

    protected void onRefreshRateDelayFinished() {
        start();
    }

    public void onNoBanner() {
        Logging.trace(getLogPrefix() + "no banner at level " + currentLevelId);
    }

    public void openClickUrl(String clickUrl) {
        openUrl(clickUrl);
    }

    /**
     * The address that the URL's HTTP redirects end at, or the URL itself when it can't be read.
     */
    protected String getFinalUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            // getResponseCode sends the request and follows the redirects; getURL then holds the
            // last address reached.
            connection.getResponseCode();
            String finalUrl = connection.getURL().toString();
            connection.disconnect();
            return finalUrl;
        } catch (Exception e) {
            Logging.err(e);
            return url;
        }
    }

    protected void openUrl(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The context may not be an activity, so startActivity needs the new-task
                    // flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logging.err(e);
                }
            }
        });
    }

    public void stop() {
        // Null removes every callback and message on this handler, which covers both a pending
        // refresh and click addresses not yet opened.
        handler.removeCallbacksAndMessages(null);
        stopLoading();
    }
}
