/*
 * Robolectric tests of the banner data job: BService asks the test server for /banners, hands the
 * parsed layers to the screens by broadcast, and schedules its next run with AlarmManager. Server
 * answers are queued per test and served one per request in order, and every request URI is
 * recorded. runBService starts one run and waits for its alarm, which marks the end of the run.
 */
package com.am.ammob;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.am.ammob.ads.banner.AMMBanner;
import com.am.ammob.services.BService;
import com.fensalia.quizlib.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerDataTest {

    /**
     * Written with single quotes for readability and turned into JSON by replacing them. dur 120
     * sets the next request 120 seconds later, rv 7 is sent back on the next request, and the
     * standard banner's kwarg turns {w} into Hi.
     */
    private static final String DATA = ("{'dur':120,'rv':'7','bs':{"
            + "'s':[{'lvl':1,'r':30,'tt':0,'bu':'http://ads.test/','t':'<b>{w} {app_id}</b>','kwargs':[{'k':'{w}','v':'Hi'}]}],"
            + "'i':[{'lvl':1,'tt':0,'t':'<i>Pass</i>'}]}}").replace('\'', '"');

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The handler and the test run on different threads, hence the concurrent collections.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Queue<Object[]> answers = new ConcurrentLinkedQueue<>();
    private HttpServer server;
    private long requestTime;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        server = AdTestSupport.startServer(exchange -> {
            requests.add(exchange.getRequestURI().toString());
            Object[] answer = answers.poll();
            AdTestSupport.respond(exchange, (Integer) answer[0], (String) answer[1]);
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void serverBannersReachScreensAndNextRequestIsSet() throws Exception {
        answers.add(new Object[]{200, DATA});
        // A screen is built first, so AMMob and its AMI banner exist when the data arrives.
        Robolectric.buildActivity(MainActivity.class).setup();

        ScheduledAlarm alarm = runBService();
        // The first request has an empty rv, and test_mode comes from the service intent.
        assertEquals("/banners?app_id=sportpics&rv=&test_mode=true", requests.get(0));
        assertEquals(requestTime + 120_000, alarm.getTriggerAtMs());
        assertEquals(BService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // screenBanner builds a new screen, so layers delivered earlier also reach screens created
        // afterwards.
        AMMBanner banner = screenBanner();
        assertEquals("<b>Hi sportpics</b>", shadowOf(banner).getLastLoadDataWithBaseURL().data);
        AMMob.getAMIBanner().start(false);
        assertEquals("<i>Pass</i>", shadowOf(AMMob.getAMIBanner()).getLastLoadDataWithBaseURL().data);

        // Once the banner is shown, stopAllBanners must stop the 30 second refresh: 31 seconds
        // later the last load is unchanged, the AMI banner is gone and no alarm is left.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "http://ads.test/");
        LoadDataWithBaseURL shown = shadowOf(banner).getLastLoadDataWithBaseURL();
        AMMob.stopAllBanners(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertSame(shown, shadowOf(banner).getLastLoadDataWithBaseURL());
        assertNull(AMMob.getAMIBanner());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void failedRequestBroadcastsNothingAndSetsNextRequest() throws Exception {
        // The 500 answer must fail as an IOException and the cut-off JSON as a JSONException; each
        // run still schedules the next one 600 seconds on, broadcasts nothing and logs the error.
        answers.add(new Object[]{500, "error"});
        answers.add(new Object[]{200, "{\"dur\":"});
        for (Class<?> failure : new Class<?>[]{IOException.class, JSONException.class}) {
            ShadowLog.clear();
            ScheduledAlarm alarm = runBService();
            assertEquals(requestTime + 600_000, alarm.getTriggerAtMs());
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
            assertTrue(ShadowLog.getLogsForTag("AMMob").stream().anyMatch(log -> log.type == Log.ERROR
                    && "Banner data request failed".equals(log.msg) && failure.isInstance(log.throwable)));
        }
        assertEquals(2, requests.size());
    }

    @Test
    public void sameAnswerKeepsDeliveredLayers() throws Exception {
        answers.add(new Object[]{200, DATA});
        // The second answer marks the data as unchanged: its request sent rv 7, nothing more was
        // broadcast, the alarm kept the 120 second rate, and screens still get the first layers.
        answers.add(new Object[]{200, "{\"sm\":true}"});
        Robolectric.buildActivity(MainActivity.class).setup();
        runBService();
        ScheduledAlarm alarm = runBService();

        assertEquals("/banners?app_id=sportpics&rv=7&test_mode=true", requests.get(1));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(requestTime + 120_000, alarm.getTriggerAtMs());
        assertEquals("<b>Hi sportpics</b>", shadowOf(screenBanner()).getLastLoadDataWithBaseURL().data);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ScheduledAlarm runBService() throws InterruptedException {
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getService(app, 0, new Intent(app, BService.class), 0));
        // The trigger time is compared with this value plus the data's rate.
        requestTime = SystemClock.elapsedRealtime();
        Robolectric.buildService(BService.class, new Intent().putExtra(AMMob.EXTRA_TEST_MODE, true)).create().startCommand(0, 1);
        // Polls up to 250 times at 20 ms, about five seconds, because the request runs off the
        // main thread; idling then delivers what the run posted.
        for (int i = 0; i < 250 && alarms().peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return alarms().peekNextScheduledAlarm();
    }

    private AMMBanner screenBanner() {
        return find(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first AMMBanner in the view tree, or null.
     */
    private static AMMBanner find(View view) {
        if (view instanceof AMMBanner) {
            return (AMMBanner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AMMBanner banner = find(((ViewGroup) view).getChildAt(i));
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }
}
