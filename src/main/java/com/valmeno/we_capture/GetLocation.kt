/*
 * Takes the last known location, or calls MiscLogic.getLocation when that is null, and sends
 * latitude and longitude as a GeoResult to onGeolocationResolver.
 */
package com.valmeno.we_capture

import android.util.Log
import com.valmeno.we_capture.helper.toJson
import com.valmeno.we_capture.logic.MiscLogic
import com.valmeno.we_capture.types.GeoResult

suspend fun WebViewActivity.geoLocationTask() {
    var location = MiscLogic.getLastLocation(this)
    if (location == null) {
        Log.d("we-int-log", "Last location is null. Try usual")
        location = MiscLogic.getLocation(this)
    }

    val geoResult = GeoResult()
    // No null check is needed here, so getLocation returns a non-null type.
    geoResult.latitude = location.latitude
    geoResult.longitude = location.longitude

    Log.d("we-int-log", "Location result: ${geoResult.toJson()}")
    this.evaluateJs(this@geoLocationTask.onGeolocationResolver, geoResult)
}
