/*
 * Starts and stops LocationForegroundService for location sessions and builds that service's
 * notification. onSessionStart is driven through LocationSessionListener. The service then fetches
 * createNotification through ForegroundServiceHolder, and stopService is called from
 * NearestZonesManager.stopTracking. The title and icon come from LocationNotificationConfig.
 */
package com.pushwoosh.location.foregroundservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pushwoosh.internal.utils.ImageUtils;
import com.pushwoosh.location.LocationNotificationConfig;
import com.pushwoosh.location.session.LocationSessionListener;

/**
 * Keeps a foreground service running while a location session runs.
 */
public class ForegroundServiceManager implements LocationSessionListener {
    private final Context context;
    private final LocationNotificationConfig notificationConfig;

    public ForegroundServiceManager(Context context, LocationNotificationConfig notificationConfig, ImageUtils imageUtils) {
        this.context = context;
        this.notificationConfig = notificationConfig;
    }

    /**
     * From Android O onward, a service started with startForegroundService must call
     * startForeground soon after. LocationForegroundService.onCreate does that with this manager's
     * notification.
     */
    @Override
    public void onSessionStart() {
        Intent intent = new Intent(context, LocationForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stopService() {
        context.stopService(new Intent(context, LocationForegroundService.class));
    }

    /**
     * Package-private because only the service calls it. The channel is created before the builder
     * that names it, and re-creating an existing channel is harmless.
     */
    Notification createNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(LocationNotificationConfig.CHANNEL_ID,
                    notificationConfig.getTitle(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, LocationNotificationConfig.CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(notificationConfig.getTitle())
                .setSmallIcon(notificationConfig.getIcon())
                .setOngoing(true)
                .build();
    }
}
