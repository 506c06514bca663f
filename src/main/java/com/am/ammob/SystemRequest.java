/*
 * Reads the network provider's last known location once per request() call and stores it in
 * AMMob.geoInfo, where BService adds it to its banner data request. Nothing happens without the
 * coarse location permission, and a missing fix leaves the previous value in place.
 */
package com.am.ammob;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.am.ammob.info.GeoInfo;
import com.am.pumper.Logging;

/**
 * Reads what the device can tell without asking the user: the last known coarse location.
 */
public class SystemRequest {

    private Activity activity;

    public SystemRequest(Activity activity) {
        this.activity = activity;
    }

    public void request() {
        // The permission is checked before LocationManager is touched, because reading a location
        // without it throws a SecurityException.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                AMMob.geoInfo = new GeoInfo(location.getLatitude(), location.getLongitude());
            }
        } catch (Exception e) {
            Logging.err(e);
        }
    }
}
