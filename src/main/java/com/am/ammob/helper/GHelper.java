/*
 * Reads the app's own package data: a meta-data value as text, and a check that the manifest
 * requests the given permissions.
 */
package com.am.ammob.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.am.pumper.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GHelper {

    /**
     * The application meta-data value of that name, or "" when it is absent.
     */
    public static String getStringMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(name) != null) {
                // String.valueOf also turns a number or boolean meta-data value into its text.
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.err(e);
        }
        return "";
    }

    /**
     * Throws an IllegalStateException naming each permission the manifest does not request.
     */
    public static void validatePermissions(Context context, String[] permissions) {
        List<String> requested = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                requested.addAll(Arrays.asList(packageInfo.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the requested list stays empty, so every permission passed in
            // is reported missing.
            Logging.err(e);
        }
        List<String> missing = new ArrayList<>();
        // An empty array passes without any check.
        for (String permission : permissions) {
            if (!requested.contains(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // For example, when the manifest requests only INTERNET and ACCESS_COARSE_LOCATION is
            // also passed in, the message ends with [android.permission.ACCESS_COARSE_LOCATION].
            throw new IllegalStateException("Add to the AndroidManifest.xml file the permissions " + missing);
        }
    }
}
