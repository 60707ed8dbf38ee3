/*
 * Immutable record of one captured item: its uri, whether it is a video, and date.
 */
package com.valmeno.we_capture.adapter

import android.net.Uri

data class Media(
    val uri: Uri,
    val isVideo: Boolean,
    val date: Long
)
