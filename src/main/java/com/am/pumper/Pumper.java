/*
 * Forwards each screen lifecycle call to AMMob. onCreate returns AMMob.create's result untyped,
 * and amMBannerStart casts it back to AMMBanner, so only that result may be passed in.
 */
package com.am.pumper;

import android.app.Activity;
import android.content.ServiceConnection;
import android.view.ViewGroup;

import com.am.ammob.AMMob;
import com.am.ammob.ads.banner.AMMBanner;

/**
 * The calls each screen makes from its lifecycle methods.
 */
public class Pumper {

    public static Object onCreate(Activity activity) {
        return AMMob.create(activity);
    }

    public static void amMBannerStart(Object amMBanner, ViewGroup adViewGroup) {
        AMMBanner banner = (AMMBanner) amMBanner;
        // The banner gets its view group before start loads the first page.
        banner.draw(adViewGroup);
        banner.start();
    }

    public static void onStart(Activity activity, ServiceConnection usageServiceConnection) {
        // onStart and onStop must pass the same ServiceConnection to AMMob.
        AMMob.start(activity, usageServiceConnection);
    }

    public static void onResume(Activity activity) {
        AMMob.resume(activity);
    }

    public static void onPause(Activity activity) {
        AMMob.pause(activity);
    }

    public static void onStop(Activity activity, ServiceConnection usageServiceConnection) {
        AMMob.stop(activity, usageServiceConnection);
    }

    public static void onBackPressed(Activity activity) {
        AMMob.onBackPressed(activity);
    }

    public static void onDestroy(Activity activity) {
        AMMob.destroy(activity);
    }
}
