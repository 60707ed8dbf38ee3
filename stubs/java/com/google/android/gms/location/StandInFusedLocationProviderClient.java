// A stand-in for the fused location client of Google Play services (see LocationServices beside it):
// it answers from the platform LocationManager's enabled providers. Only last location and location
// updates by callback are served; the other calls are refused.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

class StandInFusedLocationProviderClient implements FusedLocationProviderClient {

    // One platform listener per callback, shared by all providers
    private static final Map<LocationCallback, LocationListener> sListeners = new HashMap<>();

    private final LocationManager mLocationManager;

    StandInFusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null when none has one. */
    @Override
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return Tasks.forResult(best);
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Each enabled provider except passive delivers its own fixes, so one callback can get
        // several results per interval. Priority and the request's minimum update distance are not
        // applied, unlike the fused provider, which merges its sources into one stream.
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            private int mUpdates = 0;

            @Override
            public void onLocationChanged(Location location) {
                mUpdates++;
                if (mUpdates >= request.getMaxUpdates()) removeLocationUpdates(callback);
                // onLocationAvailability is never called here, while the fused client also reports
                // availability changes to the callback.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        sListeners.put(callback, listener);
        for (String provider : mLocationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            mLocationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = sListeners.remove(callback);
        if (listener != null) mLocationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> flushLocations() {
        // This and every call below throw UnsupportedOperationException, while in Play services
        // they return a Task.
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<LocationAvailability> getLocationAvailability() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> removeLocationUpdates(com.google.android.gms.location.LocationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, com.google.android.gms.location.LocationListener listener, Looper looper) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, com.google.android.gms.location.LocationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> setMockLocation(Location location) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> setMockMode(boolean isMockMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        throw new UnsupportedOperationException();
    }
}
