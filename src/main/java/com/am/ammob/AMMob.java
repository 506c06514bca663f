/*
 * Runs an ad library for a host activity. The first create checks permissions and the manifest app
 * id, makes system requests and starts BService. Every create builds one shared interstitial
 * (unless stopped), and for the given activity a new AMMBanner plus two broadcast receivers. Three
 * static maps keyed by activity hold these so destroy can unregister and stop exactly that
 * activity's objects. The layer receiver copies each broadcast Layer into the shared visibleLayer
 * handed to every AMMBanner, and the connectivity receiver shows or starts the interstitial when a
 * network becomes available. stopAllBanners tears banners, interstitial and the BService alarm
 * down.
 */
package com.am.ammob;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.banner.AMMBanner;
import com.am.ammob.ads.interstitial.AMIBanner;
import com.am.ammob.ads.interstitial.AMIListener;
import com.am.ammob.helper.GHelper;
import com.am.ammob.info.GeoInfo;
import com.am.ammob.services.BService;
import com.am.pumper.Logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AMMob {

    public static final String ACTION_SEND_LOCAL = "com.am.ammob.action.sendLocal";
    public static final String EXTRA_APP_ID = "com.am.adlib.appId";
    public static final String EXTRA_TEST_MODE = "com.am.ammob.testMode";

    /**
     * Created once on the first create and never reset, so validation and the service start run
     * only once per process.
     */
    private static AMMob instance;
    /**
     * A single interstitial shared by all activities; only stopAllBanners sets it back to null.
     */
    private static AMIBanner amIBanner;
    /**
     * Passed by reference to every AMMBanner; AMBannerBroadcastReceiver overwrites its contents in
     * place instead of replacing it, so banners created earlier see each new layer.
     */
    private static Layer visibleLayer = new Layer(0);
    /**
     * Cached manifest meta-data value, filled lazily by getAppId.
     */
    private static String appId;
    /**
     * Once true, create no longer builds an interstitial; nothing in this class sets it back to
     * false.
     */
    private static boolean stopInterstitials;

    public static GeoInfo geoInfo;


    /**
     * These maps are searched with == in destroy, so an entry belongs to one exact activity
     * instance and each activity has at most one entry per map.
     */
    private static Map<Activity, AMMBanner> bannersList = new HashMap<>();
    private static Map<Activity, ConnectionBroadcastReceiver> connectionBroadcasts = new HashMap<>();
    private static Map<Activity, AMBannerBroadcastReceiver> amBannerBroadcasts = new HashMap<>();

    /**
     * Checked through GHelper.validatePermissions during the first create.
     */
    public static final String[] permissions = {

            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };


    /**
     * Private so that only create builds the singleton; validation comes first, so a missing app
     * id throws before any system request or service start.
     */
    private AMMob(Activity activity, boolean testMode) {

        validation(activity);

        // System calls
        new SystemRequest(activity).request();

        startBService(activity, testMode);
    }

    /**
     * Returns a new AMMBanner for the activity. The interstitial is built before anything else,
     * then destroy clears this activity's old receivers and banner so it never holds two
     * registrations of the same receiver type.
     */
    public static AMMBanner create(Activity activity, boolean testMode) {

        if (instance == null) {
            instance = new AMMob(activity, testMode);
        }

        // After stopAllBanners this stays null, even across later create calls.
        if (amIBanner == null && !stopInterstitials) {
            amIBanner = new AMIBanner(activity, null, testMode);
            amIBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // A loaded interstitial is shown immediately; load failures are only logged.
            amIBanner.setAMIListener(new AMIListener() {

                @Override
                public void onReadyToShow() {
                    Logging.trace("Interstitials onReadyToShow");

                    // Guards against stopAllBanners having cleared the field between the load and
                    // this callback.
                    if (amIBanner != null) {
                        amIBanner.show();
                    }
                }

                @Override
                public void onFailToLoad() {
                    Logging.trace("Interstitials onFailToLoad");

                }
            });
        }

        /* A second create for the same activity first undoes the earlier one */
        destroy(activity);

        /* Broadcast receivers */
        AMBannerBroadcastReceiver amBannerBroadcastReceiver = new AMBannerBroadcastReceiver();
        // Receives Layer updates broadcast under ACTION_SEND_LOCAL.
        activity.registerReceiver(amBannerBroadcastReceiver, new IntentFilter(ACTION_SEND_LOCAL));
        amBannerBroadcasts.put(activity, amBannerBroadcastReceiver);
        Logging.trace("amBannerBroadcasts length: " + amBannerBroadcasts.size());

        ConnectionBroadcastReceiver connectionBroadcastReceiver = new ConnectionBroadcastReceiver();
        // Connectivity changes let the interstitial be shown or loaded once a network comes back.
        activity.registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connectionBroadcasts.put(activity, connectionBroadcastReceiver);
        Logging.trace("connectionBroadcasts length: " + connectionBroadcasts.size());

        /* AMMBanner */
        AMMBanner ammBanner = createAMMBanner(activity, testMode);
        bannersList.put(activity, ammBanner);
        Logging.trace("bannersList length: " + bannersList.size());

        return ammBanner;
    }

    /**
     * Same as create with test mode off.
     */
    public static AMMBanner create(Activity activity) {
        return create(activity, false);
    }

    /**
     * Binds the given connection to FocusService, resolved by class name so a missing class is
     * logged rather than thrown; a null connection does nothing.
     */
    public static void start(Activity activity, ServiceConnection usageServiceConnection) {

        if (usageServiceConnection != null) {

            Class usageProviderService = null;
            try {
                usageProviderService = Class.forName("com.am.pumper.services.FocusService");
                activity.bindService(new Intent(activity, usageProviderService), usageServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (ClassNotFoundException e) {
                Logging.err(e);
            }
        }
    }

    public static void resume(Activity activity) {

    }

    public static void pause(Activity activity) {

    }

    /**
     * Must receive the same connection passed to start; the platform throws when unbinding a
     * connection that is not bound.
     */
    public static void stop(Activity activity, ServiceConnection usageServiceConnection) {

        if (usageServiceConnection != null) {
            activity.unbindService(usageServiceConnection);
        }
    }

    /**
     * Each map is scanned for the entry whose key is this exact activity and at most one entry per
     * map is removed because of the break. An activity with no entries leaves all maps unchanged.
     */
    public static void destroy(Activity activity) {

        /* Unregister BroadcastReceiver */
        Iterator<Map.Entry<Activity, AMBannerBroadcastReceiver>> amBannerBroadcastsIterator = amBannerBroadcasts.entrySet().iterator();
        while (amBannerBroadcastsIterator.hasNext()) {
            Map.Entry<Activity, AMBannerBroadcastReceiver> entry = amBannerBroadcastsIterator.next();
            Activity key = entry.getKey();
            AMBannerBroadcastReceiver amBannerBroadcastReceiver = entry.getValue();
            if (key == activity) {
                Logging.trace("Unregister amBannerBroadcast!");
                // The receiver is unregistered on the same activity that registered it, as the
                // platform requires.
                activity.unregisterReceiver(amBannerBroadcastReceiver);
                amBannerBroadcastsIterator.remove();
                break;
            }
        }

        /* ConnectionBroadcastReceiver */
        Logging.trace("connectionBroadcasts length: " + connectionBroadcasts.size());
        Iterator<Map.Entry<Activity, ConnectionBroadcastReceiver>> connectionsIterator = connectionBroadcasts.entrySet().iterator();
        while (connectionsIterator.hasNext()) {
            Map.Entry<Activity, ConnectionBroadcastReceiver> entry = connectionsIterator.next();
            Activity key = entry.getKey();
            ConnectionBroadcastReceiver connectionBroadcastReceiver = entry.getValue();
            if (key == activity) {
                Logging.trace("Unregister connectionBroadcast!");
                activity.unregisterReceiver(connectionBroadcastReceiver);
                connectionsIterator.remove();
                break;
            }
        }
        Logging.trace("connectionBroadcasts length: " + connectionBroadcasts.size());

        /* AMMBanner */
        Iterator<Map.Entry<Activity, AMMBanner>> bannersIterator = bannersList.entrySet().iterator();
        while (bannersIterator.hasNext()) {
            Map.Entry<Activity, AMMBanner> entry = bannersIterator.next();
            Activity key = entry.getKey();
            AMMBanner value = entry.getValue();
            if (key == activity) {
                Logging.trace("Stop AMMBanner!");
                // The banner is stopped before its entry is dropped, so no banner keeps running
                // untracked.
                if (value != null) {
                    value.stop();
                }
                bannersIterator.remove();
                break;
            }
        }
        Logging.trace("bannersList length: " + bannersList.size());

    }

    /**
     * Shows the interstitial only if it has already loaded; otherwise this back press does nothing
     * here.
     */
    public static void onBackPressed(Activity activity) {
        if (amIBanner != null) {
            if (amIBanner.isReadyToShow()) {
                amIBanner.show();
            }
        }
    }

    public static void onCloseApp(Activity activity) {

    }

    /**
     * Null before the first create or after stopAllBanners; AMIActivity finishes itself in that
     * case.
     */
    public static AMIBanner getAMIBanner() {
        return amIBanner;
    }

    /**
     * Stops and forgets every banner, stops and drops the interstitial, sets stopInterstitials so
     * create will not rebuild it, then cancels the BService alarm. The broadcast receivers stay
     * registered.
     */
    public static void stopAllBanners(Context context) {
        Logging.debug("");

        for (Map.Entry<Activity, AMMBanner> entry : bannersList.entrySet()) {
            AMMBanner ammBanner = entry.getValue();
            ammBanner.stop();
        }
        bannersList.clear();

        stopInterstitials = true;
        if (amIBanner != null) {
            amIBanner.stop();
            amIBanner = null;
        }


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent bannersRequestIntent = new Intent(context, BService.class);
        // FLAG_NO_CREATE yields null instead of a new intent when none matches, so cancel runs
        // only when such a pending intent already exists.
        PendingIntent bannersRequestPendingIntent = PendingIntent.getService(context, 0, bannersRequestIntent, PendingIntent.FLAG_NO_CREATE);
        if (bannersRequestPendingIntent != null) {
            alarmManager.cancel(bannersRequestPendingIntent);
        }
    }

    /**
     * The first call reads the manifest meta-data; later calls return the cached value whatever
     * context is passed.
     */
    public static String getAppId(Context context) {

        if (appId == null) {
            appId = GHelper.getStringMetaData(context, EXTRA_APP_ID);
        }
        return appId;
    }

    private static AMMBanner createAMMBanner(Activity activity, boolean testMode) {

        return createAMMBanner(activity, testMode, null);
    }

    /**
     * Every banner gets the same visibleLayer instance, so one layer broadcast reaches all of
     * them.
     */
    private static AMMBanner createAMMBanner(Activity activity, boolean testMode, AdListener adListener) {
        Logging.debug();

        AMMBanner ammBanner = new AMMBanner(activity, adListener, testMode, visibleLayer);

        bannersList.put(activity, ammBanner);

        return ammBanner;
    }

    /**
     * Throws IllegalStateException when the app id is empty, after the permission check has run.
     */
    private void validation(Context context) {

        GHelper.validatePermissions(context, permissions);

        appId = getAppId(context);

        if (appId.length() == 0) {
            throw new IllegalStateException("You must set the String '" + EXTRA_APP_ID + "' value in the AndroidManifest.xml file.");
        }

        Logging.trace("APP ID: " + appId);
    }

    /**
     * Any failure resolving or starting the service is logged, not thrown, so create still returns
     * a banner. Test mode reaches the service as EXTRA_TEST_MODE.
     */
    private void startBService(Context activity, boolean testMode) {

        try {
            Class bannerService = Class.forName("com.am.ammob.services.BService");

            Intent bannersRequestIntent = new Intent(activity, bannerService);
            Logging.debug(">>> " + BService.class.getName());

            bannersRequestIntent.putExtra(EXTRA_TEST_MODE, testMode);
            activity.startService(bannersRequestIntent);

        } catch (Exception e) {
            Logging.err(e);
        }
    }

    /**
     * Expects a Serializable Layer under "layer_data"; a missing extra is ignored and a failed
     * cast is logged.
     */
    private static class AMBannerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logging.trace("onReceive Intent");

                if (intent != null) {
                    Layer layer = (Layer) intent.getSerializableExtra("layer_data");
                    if (layer != null) {
                        Logging.trace("Received layer number = " + layer.getLayerId());
                        Logging.trace("getFirstLevelId: " + layer.getFirstLevelId() + ", levels" + layer.getLevels());
                        // Copying into the shared instance keeps the references already held by
                        // banners valid.
                        layer.copyToLayer(visibleLayer);
                    }
                }
            } catch (Exception e) {
                Logging.err(e);
            }
        }
    }

    private static class ConnectionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Either Wi-Fi or mobile being available is enough; && binds tighter than ||, so
                // each null check guards only its own network.
                if (wifi != null && wifi.isAvailable() || mobile != null && mobile.isAvailable()) {

                    if (amIBanner != null) {
                        Logging.debug("Now network is connected.");
                        // A loaded interstitial is shown at once; otherwise loading is started.
                        if (amIBanner.isReadyToShow()) {
                            amIBanner.show();
                        } else {
                            amIBanner.start();
                        }

                    }
                }
            } catch (Exception e) {
                Logging.err(e);
            }
        }
    }

}
