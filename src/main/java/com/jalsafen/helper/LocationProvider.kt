/*
 * Delivers locations to the callback passed to getBestLocation. initProvider must run first:
 * without it the callback gets null at once, as it also does when getBestProvider finds no enabled
 * provider for empty Criteria. A stored last-known location answers synchronously. Otherwise a
 * listener with zero time and distance thresholds is registered, and it calls back on every update
 * until unregisterLocationUpdaterListener removes it. Only one listener is held, so a new request
 * replaces the previous one.
 */
package com.jalsafen.helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

/**
 * Answers with a fix from the best enabled provider: its last known one, or else its next update.
 */
class LocationProvider {
    private var locationManager: LocationManager? = null
    private var listener: LocationListener? = null

    fun initProvider(context: Context) {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    @SuppressLint("MissingPermission")
    fun getBestLocation(callback: (Location?) -> Unit) {
        val manager = locationManager
        val provider = manager?.getBestProvider(Criteria(), true)
        if (manager == null || provider == null) {
            callback(null)
            return
        }
        val last = manager.getLastKnownLocation(provider)
        if (last != null) {
            callback(last)
            return
        }
        // Drops the previous listener so repeated calls do not leave several registered at once.
        unregisterLocationUpdaterListener()
        val updates = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                callback(location)
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }
        listener = updates
        manager.requestLocationUpdates(provider, 0L, 0f, updates)
    }

    fun unregisterLocationUpdaterListener() {
        listener?.let { locationManager?.removeUpdates(it) }
        listener = null
    }
}
