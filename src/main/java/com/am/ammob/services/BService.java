/*
 * Runs each start's work on a new thread. requestBanners builds the request from the server
 * meta-data, the app id, the parser's rule version, test mode and AMMob.geoInfo. It reads the
 * whole answer, hands it to the shared BannersParser, and broadcasts layer 0 and the interstitial
 * layer on ACTION_SEND_LOCAL. setNextRequest then schedules this service again after the parser's
 * update rate, so the loop continues until the alarm is cancelled.
 */
package com.am.ammob.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.am.ammob.AMMob;
import com.am.ammob.ads.AdReplacer;
import com.am.ammob.ads.banner.BannersParser;
import com.am.ammob.helper.GHelper;
import com.am.pumper.Logging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * On each start asks the ad server for banner data, broadcasts the parsed layers and sets the
 * next request.
 */
public class BService extends Service {

    /**
     * The application meta-data that holds the ad server's address.
     */
    public static final String SERVER_URL = "com.am.adlib.serverUrl";

    /**
     * Kept between requests: an answer marked "sm" leaves the last data in force.
     */
    private static BannersParser bannersParser;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives test mode false.
        final boolean testMode = intent != null && intent.getBooleanExtra(AMMob.EXTRA_TEST_MODE, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // setNextRequest reads bannersParser, which requestBanners creates, so the calls
                // must run in this order.
                requestBanners(testMode);
                setNextRequest(testMode);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void requestBanners(boolean testMode) {
        try {
            if (bannersParser == null) {
                bannersParser = new BannersParser(new AdReplacer(getApplicationContext()));
            }
            String address = GHelper.getStringMetaData(this, SERVER_URL) + "/banners?app_id="
                    + URLEncoder.encode(AMMob.getAppId(this), "UTF-8")
                    + "&rv=" + URLEncoder.encode(bannersParser.getRuleVersion(), "UTF-8")
                    + "&test_mode=" + testMode;
            if (AMMob.geoInfo != null) {
                // Coordinates are appended as Java doubles, as in "&lat=52.52&lon=13.405".
                address += "&lat=" + AMMob.geoInfo.getLatitude() + "&lon=" + AMMob.geoInfo.getLongitude();
            }
            Logging.trace("Banner data request: " + address);
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            StringBuilder data = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so they are added back to keep the text as the
                // server sent it.
                data.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();

            // The broadcast goes out only when parse returns false. Both layers are Serializable,
            // so they fit as intent extras.
            if (!bannersParser.parse(data.toString())) {
                Intent intent = new Intent(AMMob.ACTION_SEND_LOCAL);
                intent.putExtra("layer_data", bannersParser.getLayerPool().getCorrespondingLayer(0));
                intent.putExtra("i_layer_data", bannersParser.getILayer());
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logging.err("Banner data request failed", e);
        }
    }

    /**
     * The same PendingIntent that AMMob.stopAllBanners cancels.
     */
    private void setNextRequest(boolean testMode) {
        Intent intent = new Intent(this, BService.class);
        intent.putExtra(AMMob.EXTRA_TEST_MODE, testMode);
        // Intent matching ignores extras, so this PendingIntent can be found and cancelled
        // whatever the test mode.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The rate is in seconds, and multiplying by 1000L keeps large rates from overflowing int.
        // ELAPSED_REALTIME does not wake the device, so a request that falls due while it sleeps
        // waits until it is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + bannersParser.getDataUpdateRate() * 1000L, pendingIntent);
    }
}
