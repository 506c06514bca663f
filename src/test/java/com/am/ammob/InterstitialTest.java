/*
 * Tests the interstitial ad flow from start to finish under Robolectric. Each test first calls
 * AdTestSupport.reset() and builds a fresh MainActivity. It then delivers banner data by
 * broadcasting a Layer under AMMob.ACTION_SEND_LOCAL and sends a connectivity-change broadcast,
 * after which the shared AMIBanner is expected to load. The banner is a WebView whose shadow
 * records what was loaded. Calling its WebViewClient's onPageFinished by hand is what makes the
 * app start InterstitialActivity, which hosts the banner together with a cross ImageView. Every
 * helper idles the main looper after it acts, so posted receiver calls and activity starts have
 * run before anything is asserted.
 */
package com.am.ammob;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.am.ammob.ads.Layer;
import com.am.ammob.ads.interstitial.AMIBanner;
import com.am.ammob.ads.interstitial.IBanner;
import com.am.pumper.activities.InterstitialActivity;
import com.fensalia.quizlib.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialTest {

    /**
     * The test application is used both to send broadcasts and, through its shadow, to read which
     * activities the ad code started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in setUp for every test; pressing back on it is how the tests ask for an
     * interstitial.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Called before MainActivity is built, so the activity starts on whatever ad state reset
        // leaves.
        AdTestSupport.reset();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void loadsOnNetworkShowsWithCrossAndPreloadsNext() throws Exception {
        // Banner data must arrive before the network broadcast. Cross mode 1, size 100 and
        // position 2 are used here, and the rule asserts below show that position 2 pins the cross
        // to the top-left.
        deliver(1, 100, 2);
        broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AMIBanner banner = AMMob.getAMIBanner();
        LoadDataWithBaseURL load = shadowOf(banner).getLastLoadDataWithBaseURL();
        assertEquals("<p>Pass</p>", load.data);
        // Loading alone starts no activity; the interstitial appears only once the page has
        // finished.
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent shown = pageFinished(banner);
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<InterstitialActivity> host = Robolectric.buildActivity(InterstitialActivity.class, shown).setup();
        // The banner view has been moved into the host's window, so its root view is the host's
        // decor view.
        assertSame(host.get().getWindow().getDecorView(), banner.getRootView());
        // The cross is always the second child of the banner's parent.
        ImageView cross = (ImageView) ((ViewGroup) banner.getParent()).getChildAt(1);
        int[] rules = ((RelativeLayout.LayoutParams) cross.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertTrue(showsAsset(cross, "close"));

        // Clicking the cross finishes the host. Destroying the host then triggers a fresh
        // loadDataWithBaseURL, which is the preload of the next ad.
        cross.performClick();
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        assertNotSame(load, shadowOf(banner).getLastLoadDataWithBaseURL());
        // When the preloaded page finishes, nothing is started; the ad is held until it is asked
        // for.
        assertNull(pageFinished(banner));
        // Back on the main screen shows the preloaded interstitial once the looper runs the posted
        // start.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InterstitialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void crossSizeFollowsModeAndScreen() throws Exception {
        // The "land" qualifier gives 470x320 px here, and the expected cross sizes below assume
        // that screen.
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(470, metrics.widthPixels);
        assertEquals(320, metrics.heightPixels);
        // Each row is {cross mode, cross size, expected width, expected height} and pairs by index
        // with the asset name the cross must show. The cross position is 0 in every case.
        int[][] cases = {{0, 50, 16, 16}, {1, 100, 96, 32}, {2, 80, 76, 25}, {3, 60, 19, 19}};
        String[] images = {"cross", "close", "skip", "skip"};
        for (int i = 0; i < cases.length; i++) {
            deliver(cases[i][0], cases[i][1], 0);
            // After start(false), InterstitialActivity is built without an intent, and the cross
            // is read from the banner's parent once setup is done.
            AMMob.getAMIBanner().start(false);
            Robolectric.buildActivity(InterstitialActivity.class).setup();
            ImageView cross = (ImageView) ((ViewGroup) AMMob.getAMIBanner().getParent()).getChildAt(1);
            assertEquals(cases[i][2], cross.getLayoutParams().width);
            assertEquals(cases[i][3], cross.getLayoutParams().height);
            assertTrue(showsAsset(cross, images[i]));
        }
    }

    @Test
    public void withoutDataNothingIsShown() {
        // The log is cleared so that only this test's entries are searched for the failure
        // message.
        ShadowLog.clear();
        // With no Layer delivered, the network broadcast loads nothing: neither
        // loadDataWithBaseURL nor loadUrl is called.
        broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AMIBanner banner = AMMob.getAMIBanner();
        assertNull(shadowOf(banner).getLastLoadDataWithBaseURL());
        assertNull(shadowOf(banner).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("AMMob").stream().anyMatch(log -> "Interstitials onFailToLoad".equals(log.msg)));
        // Back then starts no interstitial, and an InterstitialActivity opened anyway is already
        // finishing after create().
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class).create().get().isFinishing());
    }

    /**
     * Builds one IBanner with fixed HTML, base URL and a 300x250 size, applies the three cross
     * settings, wraps it in a Layer and broadcasts it as the "i_layer_data" extra.
     */
    private void deliver(int crossMode, int crossSize, int crossPosition) {
        IBanner banner = new IBanner();
        banner.setLevelId(1);
        banner.setWeight(1);
        banner.setText("<p>Pass</p>");
        banner.setBaseUrl("http://ads.test/");
        banner.setWidth(300);
        banner.setHeight(250);
        banner.setCrossButtonViewMode(crossMode);
        banner.setCrossButtonSize(crossSize);
        banner.setCrossButtonPosition(crossPosition);
        Layer layer = new Layer(0);
        layer.addBanner(banner);
        broadcast(new Intent(AMMob.ACTION_SEND_LOCAL).putExtra("i_layer_data", layer));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the client the app installed on the banner as if the base URL had loaded. It returns
     * the next activity started from the application, or null if none was started.
     */
    private Intent pageFinished(AMIBanner banner) {
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "http://ads.test/");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Compares pixels with Bitmap.sameAs against assets/<name>.png. Real pixels exist only because
     * the class runs in NATIVE graphics mode, and a drawable that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private boolean showsAsset(ImageView cross, String name) throws IOException {
        return ((BitmapDrawable) cross.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(app.getAssets().open(name + ".png")));
    }
}
