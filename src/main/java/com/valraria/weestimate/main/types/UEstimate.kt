/*
 * Holds one serializable estimate (vehicle identifiers, message, metadata, flags and media files)
 * and keeps its media list consistent with files on disk. addMediaFile admits a file only if it
 * exists for this estimate. encodeFiles and clone drop files that fail and pass them to
 * createReport, which sends an error log containing the whole estimate as JSON.
 * deleteNonexistentMedia prunes missing entries, and clean removes every file and the estimate
 * directory.
 */
package com.valraria.weestimate.main.types

import android.content.Context
import android.text.TextUtils
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
class UEstimate {
    /**
     * Stays -1 until assigned elsewhere; clone resets it to -1 so the copy reads as a new record.
     */
    var id: Long = -1
    var serverId: Long = -1
    var retryNumber: Long = 0
    var carRegNum = ""
    var jobNumber = ""
    var estMessage = ""
    var vehicleData = ""
    var logging = ""
    var mediaFiles = mutableListOf<MediaFile>()
    var metadata: MutableMap<String, String> = hashMapOf()
    var createDate = Date().time
    var isScan = false
    var isPartsTraderUpload = false
    var isOrmUpload = false
    var uploadFail = false
    private val mApiVersion = 4

    fun incRetryNumber() {
        retryNumber++
    }

    fun addMediaFile(context: Context, filePath: String, mediaType: MediaType = MediaType.PHOTO, fromGallery: Boolean = false): MediaFile? {
        // Scan estimates store photos as SCAN, but an explicitly passed non-PHOTO type is kept as
        // given.
        val actualType: MediaType = if (mediaType == MediaType.PHOTO && isScan) MediaType.SCAN else mediaType
        val mediaFile = MediaFile(filePath, actualType, fromGallery)
        // A file that does not exist is never added: the user gets a toast, the method returns
        // null and the list is unchanged.
        return if (mediaFile.exists(context, this)) {
            mediaFiles.add(mediaFile)
            mediaFile
        } else {
            GenHelpers.showToast(context, context.getString(R.string.cannot_save_photo))
            null
        }
    }

    /**
     * Missing files are reported as missing and files whose encoding fails as deleted. For
     * example, with three files where one is missing and one fails, a single file remains and the
     * report lists one of each. The method throws if no files remain, including when the list was
     * already empty.
     */
    fun encodeFiles(context: Context) {
        val toDel = mutableListOf<MediaFile>()
        val toEnc = mutableListOf<MediaFile>()
        for (mediaFile in mediaFiles) {
            if (mediaFile.exists()) {
                val isEncode = mediaFile.encodeFile(context, this)
                if (!isEncode) toEnc.add(mediaFile)
            } else toDel.add(mediaFile)
        }
        if (toDel.isNotEmpty() || toEnc.isNotEmpty()) {
            // Removal happens after the loop so the list is not modified while it is being
            // iterated.
            mediaFiles.removeAll(toDel)
            mediaFiles.removeAll(toEnc)
            createReport(context, toEnc, toDel, Operation.ENCODE)
        }

        if (mediaFiles.isEmpty()) throw Exception(context.getString(R.string.lost_all_photos))
    }

    /**
     * Turns this instance into an unsaved copy in place. Each file is cloned for this estimate,
     * and files that fail to clone are dropped and reported as missing.
     */
    fun clone(context: Context) {
        id = -1
        createDate = Date().time

        val fileList = mediaFiles.toMutableList()
        val clonedList = mutableListOf<MediaFile>()
        val toDel = mutableListOf<MediaFile>()

        for (mediaFile in fileList) {
            val clonedFile = mediaFile.clone(context, this)
            if (clonedFile != null) clonedList.add(clonedFile)
            else toDel.add(mediaFile)
        }
        mediaFiles = clonedList

        if (toDel.isNotEmpty()) createReport(context, mutableListOf(), toDel, Operation.CLONE)
    }

    /**
     * Files are deleted before the directory path is resolved and removed, and the list is cleared
     * so no entry points at a deleted file.
     */
    fun clean(context: Context) {
        for (mediaFile in mediaFiles) {
            mediaFile.delete()
        }
        mediaFiles.clear()
        val dir = FileHelpers.getEstimatePath(context, this)
        FileHelpers.deleteDirectory(dir)
    }

    fun getPreviewList(context: Context): ArrayList<String> {
        // Empty preview paths are skipped, so the result can be shorter than mediaFiles.
        val previewPaths = mediaFiles.asSequence()
                .map { mediaFile -> mediaFile.getPreview(context) }
                .filter { path -> path.isNotEmpty() }
        return ArrayList(previewPaths.toList())
    }

    /**
     * Overloads rather than overrides equality: compares text fields, metadata and media file
     * names in order, ignoring ids, dates and flags.
     */
    fun equals(other: UEstimate): Boolean {
        if (estMessage == other.estMessage && metadata == other.metadata
                && jobNumber == other.jobNumber && carRegNum == other.carRegNum) {

            val fileNames = mediaFiles.map { mediaFile -> FileHelpers.getFileName(mediaFile.filePath) }
            val otherFileNames = other.mediaFiles.map { mediaFile -> FileHelpers.getFileName(mediaFile.filePath) }

            if (fileNames != otherFileNames) return false
        } else return false

        return true
    }

    /**
     * Drops every entry whose file is missing and returns those paths.
     */
    fun deleteNonexistentMedia(): ArrayList<String> {
        val toDel = ArrayList<String>()
        val existingFiles = ArrayList<MediaFile>()

        for (mediaFile in mediaFiles) {
            if (!mediaFile.exists()) {
                mediaFile.delete()
                toDel.add(mediaFile.filePath)
            } else existingFiles.add(mediaFile)
        }

        mediaFiles = existingFiles
        return toDel
    }

    private fun createReport(context: Context, damFiles: MutableList<MediaFile>, disFiles: MutableList<MediaFile>, operation: Operation) {
        // Does nothing when both lists are empty.
        if (damFiles.isEmpty() && disFiles.isEmpty()) return

        val emptyEst = mediaFiles.size == 0
        val json = Json { encodeDefaults = true }
        val estJson = json.encodeToString(this)
        val customCam = SettingTool.getBoolSetting(context, "IsCustomCamera", true)

        val errorStr = when(operation){
            Operation.ENCODE -> "encode."
            Operation.EXIST -> "check exists."
            Operation.CLONE -> "clone."
        }

        val error = "Error on ".plus(errorStr)

        var delItems = ""
        var misItems = ""
        var delPaths = ""
        var misPaths = ""

        if (damFiles.isNotEmpty()){
            delItems = "Delete ".plus(damFiles.size).plus(" MediaItems.")
            delPaths = "Delete paths: ".plus(TextUtils.join(";\n", damFiles.map{ mediaFile -> mediaFile.filePath }))
        }

        if (disFiles.isNotEmpty()){
            misItems = "Missing ".plus(disFiles.size).plus(" MediaItems.")
            misPaths = "Missing paths: ".plus(TextUtils.join(";\n", disFiles.map{ mediaFile -> mediaFile.filePath }))
        }

        // With one damaged and one missing file on encode, this begins "Error on encode. Delete 1
        // MediaItems.Missing 1 MediaItems. Custom camera: true."
        val report = error + " " + delItems + misItems + " Custom camera: " + customCam + ". Empty estimate: " + emptyEst + "." +
                delPaths + " " + misPaths + " Estimate: " + estJson + "."

        ExceptionHandler.sendStringLog(context, report, LogLevel.Error)

    }

    private enum class Operation {
        ENCODE,
        EXIST,
        CLONE
    }
}
