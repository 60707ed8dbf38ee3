/*
 * Helpers that copy content-provider or file data into a subdirectory of the app's internal files
 * directory, read a capture time from EXIF, build random strings, Base64-encode bytes and launch
 * coroutines that report their failures. Both copy methods create the subdirectory on demand and
 * return a path relative to filesDir, such as "photos/img.jpg", not an absolute path. The object
 * holds no state, so its methods can be called in any order.
 */
package com.valmeno.we_capture.helper

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import java.io.File
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Utils {
    /**
     * Returns null when the provider gives no cursor or the resolved target escapes the directory;
     * otherwise streams the content into the file.
     */
    fun copyUriToIntStorage(context: Context, uri: Uri, newDirName: String): String? {
        val returnCursor =
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?: return null
        val name = returnCursor.use {
            it.moveToFirst()
            // Wrapping the display name in File and taking .name drops any directory part the
            // provider reports.
            File(it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))).name
        }
        val myDir = File(context.filesDir.toString(), newDirName)
        if (!myDir.exists()) {
            myDir.mkdir()
        }
        val outFile = File(myDir, name)
        // Rejects names such as ".." whose canonical location is not directly inside myDir.
        if (outFile.canonicalFile.parentFile != myDir.canonicalFile) {
            return null
        }
        context.contentResolver.openInputStream(uri)!!.use { inputStream ->
            java.io.FileOutputStream(outFile).use { outputStream ->
                var read = 0
                val buffers = ByteArray(4096)
                // Copies in 4096-byte chunks until read returns -1; only the bytes read are
                // written, so a short final chunk adds no padding.
                while (inputStream.read(buffers).also { read = it } != -1) {
                    outputStream.write(buffers, 0, read)
                }
            }
        }
        return "$newDirName/$name"
    }

    fun copyFileToIntStorage(context: Context, inputPath: String, targetDirName: String, argFileName: String? = null): String {
        val myDir = File(context.filesDir.toString(), targetDirName)
        if (!myDir.exists()) {
            myDir.mkdir()
        }
        // An explicit argFileName replaces the source file's own name, letting callers rename
        // during the copy.
        val name = argFileName ?: File(inputPath).name
        val outFile = File(myDir, name)
        copyFile(File(inputPath), outFile)
        return "$targetDirName/$name"
    }

    private fun copyFile(sourceFile: File, outputFile: File) {
        val parentDir = outputFile.parentFile

        if (parentDir == null || !parentDir.exists()) {
            parentDir?.mkdirs()
        }

        if (!outputFile.exists()) {
            outputFile.createNewFile()
        }
        // Transfers source.size() bytes starting at destination position 0 through file channels.
        sourceFile.inputStream().channel.use { source ->
            outputFile.outputStream().channel.use { destination ->
                destination.transferFrom(source, 0, source.size())
            }
        }
    }

    /**
     * Prefers TAG_DATETIME_ORIGINAL and falls back to TAG_DATETIME; returns null if neither
     * exists, the stream cannot open, or parsing fails, reporting any exception first.
     */
    fun getDateFromExif(context: Context, uri: Uri): LocalDateTime? {
        try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val ei = ExifInterface(inputStream)
                val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")
                var textDate = ei.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                if (textDate === null) {
                    textDate = ei.getAttribute(ExifInterface.TAG_DATETIME)
                }
                return textDate?.let { LocalDateTime.parse(it, formatter) }
            }
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
        return null
    }

    fun randomString(len: Int): String {
        val alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val rnd = SecureRandom()
        val sb: StringBuilder = StringBuilder(len)
        // Draws each character uniformly from the 62-symbol alphabet; len 0 yields an empty
        // string.
        for (i in 0 until len) sb.append(alphabet[rnd.nextInt(alphabet.length)])
        return sb.toString()
    }

    fun toBase64(byteArray: ByteArray): String {
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    fun myLaunch(
        lifecycleCoroutineScope: CoroutineScope,
        activity: Activity,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        runner: suspend () -> Unit
    ) {
        lifecycleCoroutineScope.launch(dispatcher) {
            try {
                runner()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ExceptionHandler.sendException(activity, e)
                // The alert is posted to the UI thread because dispatcher may be a background one.
                activity.runOnUiThread {
                    GenHelpers.showErrorAlert(activity, e)
                }
            }
        }
    }

}
