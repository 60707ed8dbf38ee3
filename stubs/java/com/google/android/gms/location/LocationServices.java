// A stand-in for LocationServices of play-services-location, because the fused location provider runs
// inside Google Play services, which this host does not have (the library's client only binds to it).
// The client it gives is a fused provider over the platform LocationManager: last known fixes and
// updates come from the device's own location providers (under Robolectric, the fixes a run feeds to
// ShadowLocationManager). This class takes the library's place on the class path; only the member the
// app calls is here.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new StandInFusedLocationProviderClient(context);
    }
}
