/*
 * Robolectric tests of the ad jobs: AMMob setup and teardown, the standard banner's default image,
 * cross button and refresh, click handling, and show and click stats. Each test runs its own
 * loopback HTTP server, which AdTestSupport names as the ad server. The server queues every POST
 * to /stat, answers /r paths with redirects and everything else with 200. Main-looper idling
 * drives the banners' posted work.
 */
package com.am.ammob;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.am.ammob.ads.Enums;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.banner.AMMBanner;
import com.am.ammob.ads.banner.Banner;
import com.am.ammob.info.DeviceInfo;
import com.am.ammob.services.BService;
import com.am.pumper.Pumper;
import com.am.substrate.Substrate;
import com.fensalia.quizlib.R;
import com.fensalia.quizlib.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server's handler thread and read on the test thread, so it must be
     * thread-safe; assertStat waits on it.
     */
    private final BlockingQueue<String> stats = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Statics are cleared before the server sets its URL, so no AMMob state from an earlier
        // test carries over.
        AdTestSupport.reset();
        server = AdTestSupport.startServer(ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/stat")) {
                String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                // Stored as method, content type and body, separated by spaces.
                stats.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
            }
            if (path.startsWith("/r")) {
                // /r1 leads to /r2 and every other /r path leads to /final, so a request to /r1
                // takes two hops before the 200.
                ex.getResponseHeaders().add("Location", path.equals("/r1") ? "/r2" : "/final");
                AdTestSupport.respond(ex, 302, "");
            } else {
                AdTestSupport.respond(ex, 200, "ok");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void createValidatesManifestStartsServiceAndRegistersReceivers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = info.requestedPermissions;
        for (String permission : AMMob.permissions) {
            // Each pass leaves out exactly one required permission; the permission name is the
            // failure message, so a missing check names itself.
            info.requestedPermissions = Arrays.stream(requested).filter(p -> !p.equals(permission)).toArray(String[]::new);
            assertThrows(permission, IllegalStateException.class, () -> AMMob.create(activity));
        }
        // With all permissions restored, an empty app id alone must still make create fail, and
        // none of the failed creates may have started the service.
        info.requestedPermissions = requested;
        AdTestSupport.setMetaData(AMMob.EXTRA_APP_ID, "");
        assertThrows(IllegalStateException.class, () -> AMMob.create(activity));
        assertNull(shadowOf(app).getNextStartedService());

        AdTestSupport.setMetaData(AMMob.EXTRA_APP_ID, "sportpics");
        // Clears statics again before the create that must succeed, whose second argument sets
        // test mode on the service intent.
        AdTestSupport.reset();
        assertNotNull(AMMob.create(activity, true));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra(AMMob.EXTRA_TEST_MODE, false));
        assertNotNull(AMMob.getAMIBanner());
        // One receiver for local layer broadcasts and one for connectivity changes, and destroy
        // removes both.
        assertEquals(1, amMobReceivers(AMMob.ACTION_SEND_LOCAL));
        assertEquals(1, amMobReceivers("android.net.conn.CONNECTIVITY_CHANGE"));

        AMMob.destroy(activity);
        assertEquals(0, amMobReceivers(AMMob.ACTION_SEND_LOCAL));
        assertEquals(0, amMobReceivers("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Test
    public void standardBannerShowsDefaultBannerHidesOnCrossAndRefreshes() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Content child 0 is the root, its child 1 is the holder, and the holder's child 0 is the
        // ad group; the banner is the group's first child.
        ViewGroup group = (ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        AMMBanner banner = (AMMBanner) group.getChildAt(0);
        // The group stays hidden until the first page has finished loading.
        assertEquals(View.INVISIBLE, group.getVisibility());
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(banner).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", load.baseUrl);
        // With no layer delivered, the banner loads one of three default images from the assets;
        // opening the matched name proves that the file exists.
        Matcher image = Pattern.compile("default_banner_[123]\\.png").matcher(load.data);
        assertTrue(load.data, image.find());
        activity.getAssets().open(image.group()).close();

        shadowOf(banner).getWebViewClient().onPageFinished(banner, load.baseUrl);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals(Enums.StandardBannerShowState.SHOWN, banner.getShowState());
        // Child 1 of the group is the cross button, and clicking it hides the whole group.
        group.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, group.getVisibility());

        // The reload falls due at 5000 ms: after 4900 ms the last load is still the same object,
        // and 100 ms later it has been replaced.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertSame(load, shadowOf(banner).getLastLoadDataWithBaseURL());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotSame(load, shadowOf(banner).getLastLoadDataWithBaseURL());

        // drawn into a match-parent group before layout: the default banner size, not 0
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(plain);
        RelativeLayout unmeasured = new RelativeLayout(plain);
        holder.addView(unmeasured);
        plain.setContentView(holder);
        // Pumper.onCreate returns the banner as an Object, and amMBannerStart draws it into the
        // given group.
        Pumper.amMBannerStart(Pumper.onCreate(plain), unmeasured);
        DeviceInfo.ScreenInfo screen = new DeviceInfo.ScreenInfo(plain);
        ViewGroup.LayoutParams size = unmeasured.getChildAt(0).getLayoutParams();
        assertEquals(screen.getDefaultAMBannerWidth(), size.width);
        assertEquals(screen.getDefaultAMBannerHeight(), size.height);
    }

    @Test
    public void clickOpensUrlInBrowserAndFollowsRedirectsForClickLoadType1() throws Exception {
        AMMBanner banner = startBanner(null);
        String url = "http://localhost:" + server.getAddress().getPort() + "/r1";
        WebViewClient client = shadowOf(banner).getWebViewClient();
        // True means the WebView does not follow the link itself; with the default click load type
        // the URL opens unchanged in a browser.
        assertTrue(client.shouldOverrideUrlLoading(banner, url));
        assertOpened(url);
        client.onPageFinished(banner, "about:blank");

        Banner redirecting = banner(1);
        redirecting.setClickLoadType(1);
        sendLayer(redirecting, 0);
        // Five seconds of main-looper time reach the banner's refresh, which loads the new layer's
        // text.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(redirecting.getText(), shadowOf(banner).getLastLoadDataWithBaseURL().data);
        client.shouldOverrideUrlLoading(banner, url);
        assertOpened(url.replace("/r1", "/final"));
    }

    @Test
    public void showAndClickSendStatsToServer() throws Exception {
        // The layer is sent between onCreate and amMBannerStart with statProb 100, so the first
        // load is this level 2 banner and both events are reported.
        AMMBanner banner = startBanner(banner(2));
        WebViewClient client = shadowOf(banner).getWebViewClient();
        client.onPageFinished(banner, "about:blank");
        assertStat("SHOW");
        client.shouldOverrideUrlLoading(banner, "http://ads.example/");
        assertStat("CLICK");
    }

    private int amMobReceivers(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Counts only receivers whose class is nested in AMMob, so receivers registered by the
            // framework or the app are ignored.
            if (w.intentFilter.hasAction(action) && w.broadcastReceiver.getClass().getEnclosingClass() == AMMob.class) {
                count++;
            }
        }
        return count;
    }

    private static Banner banner(int level) {
        Banner banner = new Banner();
        banner.setLevelId(level);
        banner.setWeight(1);
        banner.setRefreshRate(5);
        banner.setCompany("Acme");
        banner.setName("Spring");
        banner.setText("<a href='http://ads.example/'>ad</a>");
        return banner;
    }

    private void sendLayer(Banner banner, int statProb) {
        Layer layer = new Layer(0);
        layer.addBanner(banner);
        layer.setStatProb(statProb);
        // The layer travels as the layer_data extra of the local action AMMob listens for; idling
        // delivers the broadcast before the method returns.
        app.sendBroadcast(new Intent(AMMob.ACTION_SEND_LOCAL).putExtra("layer_data", layer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AMMBanner startBanner(Banner layerBanner) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup group = new Substrate(activity, R.layout.main_menu).getAdViewGroup();
        // The layer is sent after Pumper.onCreate and before amMBannerStart, so the banner's first
        // start already has it.
        Object banner = Pumper.onCreate(activity);
        if (layerBanner != null) {
            sendLayer(layerBanner, 100);
        }
        Pumper.amMBannerStart(banner, group);
        return (AMMBanner) banner;
    }

    private void assertOpened(String url) throws InterruptedException {
        Intent intent = null;
        // Up to 250 tries about five seconds in all, each idling the main looper, because the
        // browser start can follow work done off the main thread.
        for (int i = 0; i < 250 && intent == null; i++) {
            Thread.sleep(i == 0 ? 0 : 20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private void assertStat(String event) throws Exception {
        // Waits up to five seconds for the server thread; a null result fails with the event name
        // as the message.
        String stat = stats.poll(5, TimeUnit.SECONDS);
        assertNotNull(event, stat);
        assertTrue(stat, stat.startsWith("POST application/json {"));
        JSONObject json = new JSONObject(stat.substring(stat.indexOf('{')));
        assertEquals(event, json.getString("event"));
        assertEquals("Acme", json.getString("company"));
        assertEquals("Spring", json.getString("name"));
        assertEquals(2, json.getInt("level"));
        assertEquals(0, json.getInt("banner_type"));
    }
}
