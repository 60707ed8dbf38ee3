/*
 * Builds a backup tree under the media folder. WeIntBackup/SystemFolder receives a full copy of
 * the app's local folder, and WeIntBackup/Photos receives one folder per estimate holding copies
 * of its media files. exportAsync runs on a new thread: it deletes the previous backup, copies the
 * system folder, then copies the photos. It then calls back on the UI thread with null on success
 * or with the thrown exception. galleryFiles collects each copied photo path so the media scanner
 * can be pointed at them.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import android.media.MediaScannerConnection

import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.UEstimate

import java.io.File

import org.jetbrains.anko.runOnUiThread

class ExportPhotos(val context: Context) {

    private val rootFolder = FileHelpers.getLocalFolder(context)

    private val OUTPUT_FOLDER = "WeIntBackup"

    private val PHOTOS_FOLDER = "Photos"
    private val SYSTEM_FOLDER = "SystemFolder"

    private val rootOutputFolder = File(FileHelpers.getMediaFolder(), OUTPUT_FOLDER)
    private val outputPhotoFolder = File(rootOutputFolder, PHOTOS_FOLDER)
    private val outputSystemFolder = File(rootOutputFolder, SYSTEM_FOLDER)

    /**
     * Filled by copyEstimate and read by copyEstimatesPhotos when it asks the media scanner to
     * index the copies.
     */
    private val galleryFiles = mutableListOf<String>()

    fun exportAsync(showInGallery: Boolean, callback: (ex: Exception?) -> Unit) {
        val th = Thread {

            try {
                // Removing the old backup first keeps photos of deleted estimates out of the new
                // copy.
                FileHelpers.deleteDirectory(rootOutputFolder)


                fullCopyRootFolder()

                copyEstimatesPhotos(showInGallery)

                context.runOnUiThread {
                    callback(null)
                }
            } catch (ex: Exception) {
                context.runOnUiThread {
                    callback(ex)
                }
            }
        }
        th.start()
    }

    private fun copyEstimatesPhotos(showInGallery: Boolean) {
        val estimates = HistoryX.getAllEstimates(context)
        estimates.forEach {
            copyEstimate(it)
        }

        // When photos should stay hidden, a .nomedia marker is written into the photo folder. The
        // folder is created first so the marker file can be written.
        if (!showInGallery) {
            if (!outputPhotoFolder.exists())
                outputPhotoFolder.mkdirs()

            File(outputPhotoFolder, ".nomedia").createNewFile()
        } else {
            // Only the copied photo files are scanned, and no completion callback is used.
            MediaScannerConnection.scanFile(context.applicationContext,
                galleryFiles.toTypedArray(),
                null,
                null)
        }
    }

    private fun fullCopyRootFolder() {

        FileHelpers.copyDirectory(context,
            rootFolder,
            outputSystemFolder)


        // The marker keeps the system copy out of gallery apps.
        File(outputSystemFolder, ".nomedia").createNewFile()
    }

    private fun copyEstimate(est: UEstimate) {

        val folderName = createFolderName(est)
        val outputEst = File(outputPhotoFolder, folderName)

        est.mediaFiles.forEach {

            val file = File(it.filePath)
            val outputFile = File(outputEst, file.name)
            FileHelpers.copyFile(context,
                file,
                outputFile)

            galleryFiles.add(outputFile.absolutePath)
        }
    }

    /**
     * Prefixes up to three non-empty values, each followed by "_", and ends with the estimate
     * folder name. Plate and job number come first unless the plate is "GENERIC", then metadata
     * values fill the rest in the map's iteration order. Example: plate "ABC123", job "42", and
     * metadata values "John", "" and "x/y" leave one slot, giving "ABC123_42_John_" plus the
     * folder name.
     */
    private fun createFolderName(est: UEstimate): String {
        val buffer = StringBuffer("")

        var entities = 3
        if (est.carRegNum != "GENERIC") {


            if (!est.carRegNum.isNullOrEmpty()) {
                buffer.append(est.carRegNum).append("_")
                entities--
            }

            if (!est.jobNumber.isNullOrEmpty()) {
                buffer.append(est.jobNumber).append("_")
                entities--
            }
        }
        est.metadata.values
            .filter { !it.isNullOrEmpty() }
            .take(entities)
            .forEach {
                // Characters not allowed in file names, and control characters, become "_", so
                // "x/y" becomes "x_y".
                buffer.append(it.toString().replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")).append("_")
            }

        buffer.append(FileHelpers.getEstFolder(est))

        return buffer.toString()
    }

}
