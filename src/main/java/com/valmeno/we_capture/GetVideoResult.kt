/*
 * Extracts a frame from the video unless the path is empty, then gives the path to the video
 * resolver on the main thread.
 */
package com.valmeno.we_capture

import com.valmeno.we_capture.helper.MiscHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WebViewActivity.takeVideoResult(path: String) {
    if (path != "") {
        MiscHelpers.extractVideoFrame(this, path)
    }

    withContext(Dispatchers.Main) {
        this@takeVideoResult.evaluateJs(
            onTakeVideoResolver,
            path
        )
    }
}
