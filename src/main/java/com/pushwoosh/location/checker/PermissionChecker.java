/*
 * Reports whether the app holds either location permission, asking the stored context through
 * checkCallingOrSelfPermission.
 */
package com.pushwoosh.location.checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Passes when fine or coarse location permission is granted.
 */
public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean check() {
        // A null context fails the check instead of throwing. Coarse is checked only when fine is
        // denied.
        return context != null
                && (isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private boolean isGranted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
