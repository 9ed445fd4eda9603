package com.l99;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.l99.smallfeature.LocationHelper;

/**
 * Takes one location fix (LocationHelper stores it in AppSessionState) each time it is started,
 * then stops.
 */
public class LocationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationHelper.getInstance().requestLocation();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
