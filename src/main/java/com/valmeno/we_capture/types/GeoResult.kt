package com.valmeno.we_capture.types

/**
 * result of a location request
 */
class GeoResult {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
