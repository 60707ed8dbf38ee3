/*
 * Wraps the fused location provider's callback and task APIs as suspending calls. getLocation asks
 * for a fresh high-accuracy fix and waits at most ten seconds, while getLastLocation returns
 * whatever last fix the provider holds.
 */
package com.valmeno.we_capture.logic

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object MiscLogic{
    @Suppress("JoinDeclarationAndAssignment")
    suspend fun getLocation(context: Context): Location {
        // If no result arrives within 10000 ms, withTimeout cancels the wait and throws, and the
        // cancellation handler stops the updates.
        return withTimeout(10000) { suspendCancellableCoroutine { cont ->

            val client : FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

            val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(2)
                .setExpirationDuration(10000)

            lateinit var locationCallback: LocationCallback

            locationCallback = object: LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // The first callback decides the outcome, resuming with its first location or
                    // with an error when it holds none, and then unsubscribes from further
                    // updates.
                    if(locationResult.locations.size != 0)
                        cont.resume(locationResult.locations.first())
                    else
                        cont.resumeWithException(Exception("Location error: no locations"))
                    client.removeLocationUpdates(this)
                }
            }
            client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())

            // Stops updates when the caller's coroutine is cancelled before any result, so the
            // request does not outlive the wait.
            cont.invokeOnCancellation {
                client.removeLocationUpdates(locationCallback)
            }
        } }
    }

        suspend fun getLastLocation(context: Context): Location? {
        return suspendCancellableCoroutine { cont ->

            val client : FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

            // Unlike getLocation, no timeout is applied here; the wait ends only when the task
            // succeeds or fails.
            val task = client.lastLocation
            // This uses the provider's last known location and requests no fresh fix. It is null
            // when the provider has none, and a failed task resumes with its exception.
            task.addOnSuccessListener { cont.resume(it) }
            task.addOnFailureListener { cont.resumeWithException(it) }
        }
    }

}
