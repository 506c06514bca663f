/*
 * Shows AMMob's shared interstitial inside a host Activity that forwards its lifecycle callbacks
 * to this helper. On create or a new intent it takes the interstitial and its current banner,
 * finishes the activity if either is missing, detaches the view from any earlier parent and lays
 * it out at full screen width, centered, with a close image over it. The close image's size and
 * corner come from the banner and its picture is read from assets. onStart and onStop bind and
 * unbind FocusService, and onDestroy calls start(false) on the interstitial.
 */
package com.am.ammob.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.am.ammob.AMMob;
import com.am.ammob.ads.BaseBanner;
import com.am.ammob.ads.Enums;
import com.am.ammob.ads.interstitial.AMIBanner;
import com.am.ammob.info.DeviceInfo;
import com.am.pumper.Logging;
import com.am.pumper.services.FocusService;

import java.io.InputStream;

/**
 * Not an Activity itself; the owning activity must call each method from its matching callback.
 */
public class AMIActivity {

    private ImageView cross;
    private AMIBanner amIBanner;
    private Activity activity;

    public AMIActivity(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.create();
    }

    /**
     * A new intent rebuilds the whole view tree, so the latest current banner is shown.
     */
    public void onNewIntent(Intent intent) {
        this.create();
    }

    /**
     * Bound here and unbound in onStop with the same connection object, whose callbacks do
     * nothing.
     */
    public void onStart() {
        activity.bindService(new Intent(activity, FocusService.class), amUsageServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {
        activity.unbindService(amUsageServiceConnection);
    }

    /**
     * Looks the interstitial up again rather than using the field, since AMMob may have cleared it
     * in the meantime.
     */
    public void onDestroy() {
        AMIBanner amIBanner = AMMob.getAMIBanner();
        if (amIBanner != null) {
            amIBanner.start(false);
        }
    }

    public void onBackPressed() {

    }
    private ServiceConnection amUsageServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName classname, IBinder binder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

    };
    private void create() {
        amIBanner = AMMob.getAMIBanner();

        if (amIBanner == null) {
            activity.finish();
        } else {
            // The current banner supplies the cross settings and the size used for the aspect
            // ratio below.
            BaseBanner iBanner = amIBanner.getCurrentBanner();

            if (iBanner == null) {
                activity.finish();
                return;
            }

            // A View can have only one parent, so it is detached from its earlier layout before
            // being added to webViewGroup.
            if (amIBanner.getParent() != null) {
                ((ViewGroup) amIBanner.getParent()).removeView(amIBanner);
            }

            amIBanner.setActivity(activity);

            cross = new ImageView(activity);

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tapping the cross only finishes the activity; onDestroy then restarts
                        // the interstitial.
                        activity.finish();
                    } catch (Exception e) {
                        Logging.err(e);
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });

            Enums.CrossMode crossMode = iBanner.getCrossButtonViewMode();
            Enums.CrossPosition crossPosition = iBanner.getCrossButtonPosition();
            int crossSize = iBanner.getCrossButtonSize();

            // The measure passed to setCrossImage is a tenth of the shorter screen side, e.g.
            // 1080x1920 gives 108.
            DeviceInfo.ScreenInfo screenInfo = new DeviceInfo.ScreenInfo(activity);

            //set cross size relatively to screen size and set image resource
            setCrossImage(crossMode, crossSize, crossPosition, (screenInfo.getScreenWidth() <= screenInfo.getScreenHeight() ? screenInfo.getScreenWidth() / 10 : screenInfo.getScreenHeight() / 10));

            //calculate webView params
            int width = screenInfo.getScreenWidth();
            // Keeps the banner's aspect ratio at full screen width; a 320x480 banner on a
            // 1080-wide screen gives 480 / 320 * 1080 = 1620. The double cast avoids integer
            // division.
            int height = (int) (iBanner.getHeight() / (double) iBanner.getWidth() * width);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            //create root view group
            RelativeLayout webViewGroup = new RelativeLayout(activity);
            webViewGroup.addView(amIBanner);
            // The cross is added after the banner so it is drawn on top of it.
            webViewGroup.addView(cross);

            RelativeLayout rootViewGroup = new RelativeLayout(activity);
            rootViewGroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rootViewGroup.addView(webViewGroup, layoutParams);

            activity.setContentView(rootViewGroup);
        }
    }

    /**
     * crossSize is a percentage of measure. CLOSE and SKIP get a 3:1 image, e.g. crossSize 50 with
     * measure 108 gives 162x54, while SQUARE gives 54x54.
     */
    private void setCrossImage(Enums.CrossMode crossMode, int crossSize, Enums.CrossPosition crossPosition, int measure) {
        try {

            int width = 0;
            int height = 0;
            switch (crossMode) {
                case CLOSE:
                case SKIP: {
                    width = crossSize * 3 * measure / 100;
                    height = crossSize * measure / 100;

                }
                break;
                // HIDE has no break: it switches to the SKIP image and then falls into the SQUARE
                // sizing.
                case HIDE: {
                    crossMode = Enums.CrossMode.SKIP;
                }
                case SQUARE:
                    width = crossSize * measure / 100;
                    height = crossSize * measure / 100;
                    break;
            }

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);

            // A position matching no case adds no rules, so the cross sits at the parent's top
            // left.
            switch (crossPosition) {
                case RIGHT_TOP_CORNER: {
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                }
                break;
                case RIGHT_BOTTOM_CORNER: {
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                }
                break;
                case LEFT_TOP_CORNER: {
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                }
                break;
                case LEFT_BOTTOM_CORNER: {
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                }
                break;
            }

            cross.setLayoutParams(rParams);
            String fileName = crossMode.getFileName();

            // The image file is the mode's file name plus ".png"; any failure is logged and leaves
            // the cross without an image.
            InputStream stream = activity.getAssets().open(fileName + ".png");
            Drawable drawable = Drawable.createFromStream(stream, null);
            stream.close();

            cross.setImageDrawable(drawable);
        } catch (Exception e) {
            Logging.err(e);
        }
    }

}
