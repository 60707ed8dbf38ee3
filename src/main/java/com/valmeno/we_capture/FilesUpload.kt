/*
 * Uploads files with MultiUpload rooted at the files directory, logs the result as JSON, then
 * passes that result object to the JavaScript resolver.
 */
package com.valmeno.we_capture

import android.util.Log
import com.valmeno.we_capture.helper.toJson
import com.valmeno.we_capture.logic.MultiUpload
import com.valmeno.we_capture.types.TheUploads

suspend fun WebViewActivity.uploadFilesTask(
    uploadParams: TheUploads,
    resolver: String
) {
    Log.d("we-int-log", "Uploader. Before")
    val helper = MultiUpload(uploadParams, this.filesDir)
    val result = helper.filesUpload()

    Log.d("we-int-log", "Uploader. Results: ${result.toJson()}")
    this.evaluateJs(resolver, result)
}
