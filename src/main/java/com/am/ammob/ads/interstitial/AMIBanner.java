/*
 * Loads an interstitial ahead of time and opens InterstitialActivity once a page has finished. A
 * receiver on the application context copies the interstitial layer of every banner data broadcast
 * into the banner's own layer, so start always draws from the latest data. readyToShow goes false
 * on each start and true on each finished page, and the listener hears ready or failed depending
 * on notify.
 */
package com.am.ammob.ads.interstitial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.am.ammob.AMMob;
import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.banner.AMBaseBanner;
import com.am.ammob.ads.banner.AMWebViewClient;
import com.am.pumper.Logging;
import com.am.pumper.activities.InterstitialActivity;

/**
 * The full-screen banner. Its layer is filled from the interstitial layer of each banner data
 * broadcast; it is loaded ahead and shown by InterstitialActivity.
 */
public class AMIBanner extends AMBaseBanner {

    private AMIListener amIListener;

    private boolean readyToShow;

    private boolean notifyWhenReady;

    /**
     * The activity that shows this banner.
     */
    private Activity activity;

    /**
     * Copying into the existing layer object, instead of replacing it, keeps the base class's
     * reference valid.
     */
    private BroadcastReceiver layerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Layer iLayer = (Layer) intent.getSerializableExtra("i_layer_data");
            if (iLayer != null) {
                Logging.trace(getLogPrefix() + "levels " + iLayer.getLevels());
                iLayer.copyToLayer(layer);
            }
        }
    };

    public AMIBanner(Context context, AdListener adListener, boolean testMode) {
        // The banner starts with an empty layer, so a start before the first broadcast finds no
        // banner and reports onFailToLoad.
        super(context, adListener, testMode, new Layer(0));
        amWebViewClient = new AMWebViewClient(this);
        setWebViewClient(amWebViewClient);
        context.getApplicationContext().registerReceiver(layerReceiver, new IntentFilter(AMMob.ACTION_SEND_LOCAL));
    }

    public void setAMIListener(AMIListener amIListener) {
        this.amIListener = amIListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        start(true);
    }

    /**
     * Loads an interstitial; the listener hears that it is ready only when notify is true.
     */
    public void start(boolean notify) {
        notifyWhenReady = notify;
        // This is also reset when a refresh timer calls start, which passes notify as true.
        readyToShow = false;
        super.start();
    }

    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
        readyToShow = true;
        if (notifyWhenReady && amIListener != null) {
            amIListener.onReadyToShow();
        }
    }

    @Override
    public void onNoBanner() {
        super.onNoBanner();
        if (amIListener != null) {
            amIListener.onFailToLoad();
        }
    }

    public boolean isReadyToShow() {
        return readyToShow;
    }

    public void show() {
        // Does nothing when no page has finished since the last start.
        if (readyToShow) {
            Intent intent = new Intent(context, InterstitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // The receiver is registered once, in the constructor, so stop must be called once; a
        // second unregister throws IllegalArgumentException.
        context.getApplicationContext().unregisterReceiver(layerReceiver);
    }
}
