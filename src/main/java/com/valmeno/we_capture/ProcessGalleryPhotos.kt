/*
 * Copies each picked gallery URI into internal storage and passes each copied path to
 * MainLogic.handleGalleryDate, then sends the collected paths to the JavaScript photo resolver.
 */
package com.valmeno.we_capture

import android.net.Uri
import com.valmeno.we_capture.helper.Utils
import com.valmeno.we_capture.logic.MainLogic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WebViewActivity.processPhotos(uris: List<Uri>, destDirectory: String, photoPathes: MutableList<String>) {
    uris.forEach { uri ->
        val photoPath: String? = Utils.copyUriToIntStorage(this, uri, destDirectory)

        // A URI whose copy returns null is skipped, so fewer paths than URIs may be added.
        if (photoPath != null) {
            photoPathes.add(photoPath)

            MainLogic.handleGalleryDate(this, uri, photoPath)
        }
    }

    // WebView calls must run on the main thread; the whole photoPathes list is sent, including any
    // paths it held before this call.
    withContext(Dispatchers.Main) {
        evaluateJs(onPhotosTakenResolver, photoPathes)
    }
}
