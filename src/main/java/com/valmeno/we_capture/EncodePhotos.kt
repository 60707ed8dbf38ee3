/*
 * Runs PhotoUtils.encodeProcess with the shared config on each listed photo that resolves inside
 * the files directory and skips the others. Afterwards the JavaScript resolver receives an empty
 * object on the main thread.
 */
package com.valmeno.we_capture

import android.util.Log
import com.valmeno.we_capture.helper.PhotoUtils
import com.valmeno.we_capture.types.EncodePhotoFlutter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WebViewActivity.encodePhotosTask(
    config: EncodePhotoFlutter,
    resolver: String,
) {
    for (photo in config.photoPathes) {
        val photoAbsPath = "${this.filesDir.absolutePath}/$photo"
        if (!isInsideDir(this.filesDir, File(photoAbsPath))) {
            Log.e("we-int-log", "Photo not processed. Outside of files dir: $photo")
            continue
        }
        Log.d("we-int-log", "Before photo process: $photoAbsPath")
        PhotoUtils.encodeProcess(this, photoAbsPath, config)
    }

    withContext(Dispatchers.Main){
        this@encodePhotosTask.evaluateJs(resolver, "{}")
    }
}

/**
 * This is the same canonical-prefix check as in the delete task, and being private, each file
 * keeps its own copy.
 */
private fun isInsideDir(baseDir: File, target: File): Boolean {
    val basePath = baseDir.canonicalPath
    val targetPath = target.canonicalPath
    return targetPath.startsWith(basePath + File.separator)
}
