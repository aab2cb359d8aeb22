/*
 * Shows the system dialog for changing location settings. start stores the request statically and
 * launches the activity. onCreate re-checks the settings with the SettingsClient and either
 * finishes at once or starts the resolution. onActivityResult maps the user's answer, and every
 * outcome goes through finishWith, which posts a ResolutionEvent on the EventBus before finishing.
 */
package com.pushwoosh.location.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.pushwoosh.internal.event.Event;
import com.pushwoosh.internal.event.EventBus;

/**
 * Asks the user to change the location settings, then posts a ResolutionEvent and finishes.
 */
public class ResolutionActivity extends Activity {
    private static final int REQUEST_RESOLUTION = 1;

    /**
     * Passed statically rather than through the intent. A second start before onCreate runs
     * overwrites it.
     */
    private static volatile LocationSettingsRequest settingsRequest;

    public static class ResolutionEvent implements Event {
        private final boolean resolved;

        public ResolutionEvent(boolean resolved) {
            this.resolved = resolved;
        }

        public boolean isResolved() {
            return resolved;
        }
    }

    public static void start(Context context, LocationSettingsRequest request) {
        settingsRequest = request;
        Intent intent = new Intent(context, ResolutionActivity.class);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the first check or resolution is already in progress, and its result
        // still arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        // The settings may have changed since the tracker checked them.
        LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest).addOnCompleteListener(task -> {
            try {
                // getResult rethrows a failure as ApiException. The ResolvableApiException catch
                // comes first because it is the more specific type.
                task.getResult(ApiException.class);
                finishWith(true);
            } catch (ResolvableApiException exception) {
                try {
                    // The dialog's answer returns through onActivityResult under
                    // REQUEST_RESOLUTION.
                    exception.startResolutionForResult(this, REQUEST_RESOLUTION);
                } catch (IntentSender.SendIntentException e) {
                    finishWith(false);
                }
            } catch (ApiException exception) {
                finishWith(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLUTION) {
            // RESULT_OK counts as resolved; cancelling or any other code counts as not resolved.
            finishWith(resultCode == RESULT_OK);
        }
    }

    private void finishWith(boolean resolved) {
        // The event is posted before finish, so listeners hear the outcome even as the activity
        // closes.
        EventBus.sendEvent(new ResolutionEvent(resolved));
        finish();
    }
}
