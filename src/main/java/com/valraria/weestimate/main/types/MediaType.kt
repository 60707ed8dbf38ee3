/*
 * Lists three media kinds: photo, scan and video.
 */
package com.valraria.weestimate.main.types

enum class MediaType {
    PHOTO, SCAN, VIDEO
}
