/*
 * Hosts a companion AMIActivity and hands it every lifecycle callback, new intents and the back
 * press. On the way up (create, new intent, start, resume) super runs before the companion. On the
 * way down (pause, stop, destroy, back) the companion runs first, while the activity is still in
 * its earlier state.
 */
package com.am.pumper.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.am.ammob.activities.AMIActivity;

/**
 * Full-screen host of the interstitial banner.
 */
public class InterstitialActivity extends Activity {

    /**
     * Built while the activity is being constructed, before it is attached, so the companion can
     * use it as a context only from onCreate on.
     */
    private AMIActivity amIActivity = new AMIActivity(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amIActivity.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        amIActivity.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        amIActivity.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        amIActivity.onResume();
    }

    @Override
    protected void onPause() {
        amIActivity.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        amIActivity.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        amIActivity.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        amIActivity.onBackPressed();
        super.onBackPressed();
    }
}
