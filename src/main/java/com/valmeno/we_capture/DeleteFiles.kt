/*
 * Deletes files named by paths relative to the activity's files directory and logs the outcome for
 * each one. Any path whose canonical form leaves that directory is skipped. When all paths are
 * handled, the JavaScript resolver receives an empty object on the main thread.
 */
package com.valmeno.we_capture

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WebViewActivity.deleteFilesTask(filePathes: List<String>, resolver: String) {
    for (filePath in filePathes) {
        try {
            val fullPath = "${this@deleteFilesTask.filesDir.absolutePath}/$filePath"
            val targetFile = File(fullPath)
            if (!isInsideDir(this@deleteFilesTask.filesDir, targetFile)) {
                Log.e("we-int-log", "File not deleted. Outside of files dir: $filePath")
                continue
            }
            if (targetFile.exists()) {
                if (targetFile.delete()) {
                    Log.d("we-int-log", "File deleted: $fullPath")
                } else {
                    Log.e("we-int-log", "File delete fail: $filePath")
                }
            } else {
                Log.d("we-int-log", "File not deleted. Doesn't exist: $fullPath")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("we-int-log", "File delete fail: $filePath")
        }
    }

    // Errors for each file are caught inside the loop, so the resolver is still called after
    // failures or for an empty list.
    withContext(Dispatchers.Main){
        this@deleteFilesTask.evaluateJs(resolver, "{}")
    }
}

private fun isInsideDir(baseDir: File, target: File): Boolean {
    val basePath = baseDir.canonicalPath
    val targetPath = target.canonicalPath
    // The added separator stops a sibling such as files2 from matching the prefix, and it makes
    // the directory itself count as outside.
    return targetPath.startsWith(basePath + File.separator)
}
