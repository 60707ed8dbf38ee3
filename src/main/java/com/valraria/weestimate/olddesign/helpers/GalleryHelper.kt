/*
 * Copies user-picked images, given either as content URIs or as file paths, into a new timestamped
 * folder under the app's internal files directory, then attaches them to an estimate.
 * processGalleryPhotos runs the copy on the IO dispatcher inside the activity's lifecycle scope
 * through myLaunch, so any exception is reported to ExceptionHandler instead of crashing. Each
 * copy helper returns a path relative to filesDir, which is resolved to an absolute path before
 * being added to the estimate. The estimate is then saved to history as unsent, and onResult runs
 * on the main thread only if every step succeeded.
 */
package com.valraria.weestimate.olddesign.helpers

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GalleryHelper {
    // Runs on the main thread and launches a coroutine to process selected images
    fun processGalleryPhotos(
        context: FragmentActivity, est: UEstimate, uris: List<Uri>?,
        filePathes: List<String>?, onResult: () -> Unit
    ) {
        // One folder per call, named from the current epoch millis, keeps batches apart; two picks
        // with the same name in one batch write to the same file.
        val saveDirName = "photos_" + Date().time
        val photoPathes = ArrayList<String>()

        myLaunch(context, Dispatchers.IO) {

            if (uris != null) {
                uris.forEach {
                    copyUriToIntStorage(context, it, saveDirName)?.let { it1 ->
                        photoPathes.add(it1)
                    }
                }
            } else {
                // URIs take priority; when both arguments are null this throws, myLaunch reports
                // it, and onResult is never called.
                filePathes!!.forEach {
                    val newPath = copyFileToIntStorage(context, it, saveDirName)
                    photoPathes.add(newPath)
                }
            }

            photoPathes.forEach {
                // Copy helpers return paths like "photos_123/a.jpg", so they are rebuilt against
                // filesDir here.
                val filePath = File(context.filesDir.toString(), it).absolutePath
                est.addMediaFile(context, filePath, fromGallery = true)
            }

            // Saved only after every file is attached, so the stored estimate includes the whole
            // batch.
            HistoryX.saveEstimate(context, est, EstHistoryType.UNSENT)

            withContext(Dispatchers.Main) {
                onResult()
            }
        }
    }

    // Runs the block in the activity's lifecycle scope, reporting any exception
    private fun myLaunch(
        context: FragmentActivity, dispatcher: CoroutineDispatcher = Dispatchers.Main,
        runner: suspend () -> Unit
    ) {
        context.lifecycleScope.launch(dispatcher) {
            try {
                runner()
            } catch (ex: Exception) {
                ExceptionHandler.sendException(context, ex)
            }
        }
    }

    //Copies the file to the internal storage, returning its path
    internal fun copyUriToIntStorage(
        context: Context, uri: Uri,
        newDirName: String,
    ): String? {
        val returnCursor =
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null,
                null,
                null
            ) ?: return null
        // A display name such as "dir/a.jpg" is reduced to "a.jpg" by taking only its last path
        // segment.
        val filename = returnCursor.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            it.moveToFirst()
            File(it.getString(nameIndex)).name
        }
        var file = File(context.filesDir.toString(), newDirName)
        if (!file.exists()) {
            file.mkdir()
        }

        val target = File(file, filename)
        // Names like ".." resolve outside the batch folder; those return null and are skipped by
        // the caller.
        if (target.canonicalFile.parentFile != file.canonicalFile) {
            return null
        }
        file = target
        // A null stream throws here, and the exception reaches myLaunch's handler.
        context.contentResolver.openInputStream(uri)!!.use { inputStream ->
            FileOutputStream(file).use { outputStream ->
                var read: Int
                val bufferSize = 4096
                val buffers = ByteArray(bufferSize)
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while (inputStream.read(buffers).also { read = it } != -1) {
                    outputStream.write(buffers, 0, read)
                }
            }
        }

        // The relative form is what processGalleryPhotos expects.
        return "$newDirName/$filename"
    }

    //Copies the file to the internal storage, returning its path
    private fun copyFileToIntStorage(
        context: Context, inputPath: String,
        targetDirName: String,
        argFileName: String? = null
    ): String {
        var file = File(context.filesDir.toString(), targetDirName)
        if (!file.exists()) {
            file.mkdir()
        }
        // No caller here passes argFileName, so the source file's own name is always used.
        val fileName = argFileName ?: File(inputPath).name
        file = File(file, fileName)
        copyFile(File(inputPath), file)
        return "$targetDirName/$fileName"
    }

    private fun copyFile(sourceFile: File, outputFile: File) {
        var source: FileChannel? = null
        var destination: FileChannel? = null
        try {
            // Creates missing parent folders so the output stream can open.
            if (outputFile.parentFile?.exists() != true) outputFile.parentFile?.mkdirs()
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }
            source = FileInputStream(sourceFile).channel
            destination = FileOutputStream(outputFile).channel
            // Copies the whole source from position 0; FileOutputStream has already truncated any
            // existing target.
            destination.transferFrom(source, 0, source.size())
        } finally {
            // Either channel may still be null if opening failed, hence the safe calls.
            source?.close()
            destination?.close()
        }
    }
}
