/*
 * Checks that a regular screen and the interstitial screen each start FocusService and hold
 * exactly one binding while started, and that stopping them unbinds that same connection.
 */
package com.am.ammob;

import android.content.Intent;
import android.content.ServiceConnection;

import com.am.pumper.activities.InterstitialActivity;
import com.am.pumper.services.FocusService;
import com.fensalia.quizlib.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusServiceBindingTest {

    /**
     * One shadow serves both runs; the first run's stop empties the bound list, so the second
     * run's count of 1 is its own.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
    }

    @Test
    public void screenAndInterstitialBindFocusServiceWhileStarted() {
        bindsWhileStarted(Robolectric.buildActivity(MainActivity.class));
        bindsWhileStarted(Robolectric.buildActivity(InterstitialActivity.class));
    }

    private void bindsWhileStarted(ActivityController<?> activity) {
        activity.create().start();
        List<Intent> services = app.getAllStartedServices();
        // Only the last started service is checked, because the screen may start others before it.
        assertEquals(FocusService.class.getName(), services.get(services.size() - 1).getComponent().getClassName());
        assertEquals(1, app.getBoundServiceConnections().size());
        ServiceConnection connection = app.getBoundServiceConnections().get(0);
        activity.stop();
        assertTrue(app.getBoundServiceConnections().isEmpty());
        // The same connection object must appear among the unbound ones.
        assertTrue(app.getUnboundServiceConnections().contains(connection));
    }
}
