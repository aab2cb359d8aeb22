/*
 * Foreground service kept alive during a location session. On creation it fetches the manager from
 * ForegroundServiceHolder and promotes itself with that manager's notification. It is only started
 * and stopped, never bound.
 */
package com.pushwoosh.location.foregroundservice;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * The foreground service of a location session: it shows the location notification.
 */
public class LocationForegroundService extends Service {
    private static final int NOTIFICATION_ID = 0x6C6F;

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundServiceManager manager = ForegroundServiceHolder.getInstance();
        // Without a manager there is no notification to show, so the service stops itself at once.
        if (manager == null) {
            stopSelf();
            return;
        }
        // From Android Q the location foreground-service type is passed as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, manager.createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, manager.createNotification());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
