/*
 * Returns one plain Binder to every client; the service offers no calls, so a binding only keeps a
 * connection open.
 */
package com.am.pumper.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by the screens while they are in the foreground.
 */
public class FocusService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
