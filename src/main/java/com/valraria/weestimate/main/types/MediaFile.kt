/*
 * MediaFile tracks one photo, scan or video file on disk, plus its optional preview and flags, and
 * manages copies of it inside an estimate's folder. encodeFile re-encodes a photo or scan once,
 * following the user's settings, and then repoints filePath at the new file and marks it
 * compressed. clone copies the main file and its preview into the estimate folder under names that
 * do not collide with existing files. The companion builds file names from a type prefix, the
 * current time in milliseconds and a random suffix, and creates the folder first if needed. Most
 * failures are reported through ExceptionHandler and surface as false or null; startEncode throws
 * instead, and encodeFile catches that.
 */
package com.valraria.weestimate.main.types

import android.content.Context
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.PhotoUtils
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.helpers.Helpers
import java.io.File
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
class MediaFile {

    var filePath = ""
    var amazonUrl = ""
    var damagedFile = false
    var stagesNumber: Int = -1
    /**
     * Preview image path, used for scans; startEncode sets it for non-photo types, and delete
     * removes it together with the main file.
     */
    var filePreview: String? = null
    private var mIsCompressed = false
    private var mFromGallery = false
    private var mMediaType = MediaType.PHOTO
    /**
     * Last-modified time in milliseconds, taken from File.lastModified, so it is 0 when the file
     * is missing; it is the time stamped onto photos, and clone carries it over.
     */
    private var createDate: Long = 0
    var labelList: List<String> = mutableListOf()

    /**
     * isScan picks SCAN, otherwise PHOTO; VIDEO can only be set through the second constructor.
     */
    constructor(filePath: String, isScan: Boolean = false, fromGallery: Boolean = false, isCompressed: Boolean = false) {
        this.filePath = filePath
        mMediaType = if (isScan) MediaType.SCAN else MediaType.PHOTO
        mFromGallery = fromGallery
        mIsCompressed = isCompressed
        createDate = File(filePath).lastModified()
    }

    constructor(filePath: String, mediaType: MediaType, fromGallery: Boolean = false, isCompressed: Boolean = false) {
        this.filePath = filePath
        mMediaType = mediaType
        mFromGallery = fromGallery
        mIsCompressed = isCompressed
        createDate = File(filePath).lastModified()
    }

    fun exists(context: Context, estimate: UEstimate): Boolean {
        val ex = existsException()
        if (ex != null) {
            ExceptionHandler.sendException(context, ex)
            return false
        }
        return true
    }

    fun exists(): Boolean {
        val ex = existsException()
        return ex == null
    }

    /**
     * Returns null when the file exists and is non-empty; otherwise an exception naming the check
     * that failed.
     */
    private fun existsException(): LogicException? {
        val file = File(filePath)
        if (!file.exists()) {
            return LogicException("Photo file doesn't exist. Photo path: $filePath")
        }
        if (file.length() <= 0) {
            return LogicException("Photo file has zero size. Photo path: $filePath")
        }
        return null
    }

    /**
     * Example: a scan with no preview whose path ends in ".PDF" yields "" because the extension
     * check ignores case, while a scan stored as a JPEG previews itself; VIDEO yields "".
     */
    fun getPreview(context: Context): String {
        var result = ""
        try {
            val mediaPath = when (mMediaType) {
                MediaType.PHOTO -> filePath
                MediaType.SCAN -> filePreview ?: if (FileHelpers.getFileExt(filePath).equals("pdf", true)) "" else filePath
                else -> ""
            }
            // An empty path skips the disk check and is returned as ""; a non-empty path that is
            // missing on disk also returns "".
            if (mediaPath.isNotEmpty() && !File(mediaPath).exists()) return result
            result = mediaPath
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
        return result
    }

    /**
     * Returns null if the folder cannot be made, the source is missing or empty, or the main copy
     * fails; a failed preview copy still gives a clone, just with a null preview.
     */
    fun clone(context: Context, estimate: UEstimate): MediaFile? {
        if (!checkFolder(context, estimate) || !exists()) return null

        val mainMediaPath = copyMediaFile(context, estimate, filePath)
        mainMediaPath?.let {
            val pathToPreview = if (filePreview != null)
                copyMediaFile(context, estimate, filePreview!!) else null
            val newFile = MediaFile(it, mMediaType, mFromGallery, mIsCompressed)
            newFile.createDate = createDate
            newFile.filePreview = pathToPreview
            return newFile
        }

        return null
    }

    /**
     * Files marked as coming from the gallery are never deleted, and the call returns false for
     * them.
     */
    fun delete(): Boolean {
        if (!mFromGallery) {
            filePreview?.let { File(it).delete() }
            return File(filePath).delete()
        }
        return false
    }

    fun encodeFile(context: Context, estimate: UEstimate): Boolean {
        // Videos and already-compressed files count as success, so a second call after a
        // successful encode returns true at once.
        if (mIsCompressed || mMediaType == MediaType.VIDEO) return true
        val newPath = try { startEncode(context, estimate) } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
            null
        }

        if (newPath != null && File(newPath).exists()) {
            if (!mFromGallery) File(filePath).delete()
            // Cleared because filePath now points at a generated file, so a later delete removes
            // it.
            mFromGallery = false
            filePath = newPath
            mIsCompressed = true
            return true
        } else
            return false
    }

    private fun startEncode(context: Context, estimate: UEstimate): String {
        if (filePath == "") {
            throw Exception(context.getString(R.string.empty_photo_path))
        }

        // Example: both flags set gives quality 75 and a 2560 limit; only the smaller-images flag
        // gives 55 and 1100; neither gives 55 and 1600.
        val highQuality = SettingTool.getBoolSetting(context, "IsBetterQuality", false)
        val lowerSize = SettingTool.getBoolSetting(context, "IsSmallerImages", false)
        val addDate = SettingTool.getBoolSetting(context, "IsTimestamp")
        val addText = SettingTool.getBoolSetting(context, "ImageText")

        val quality = if (highQuality) HIGH_JPEG_QUALITY else USUAL_JPEG_QUALITY
        val maxSize = when {
            highQuality -> HIGH_IMAGE_LENGTH
            lowerSize -> SMALLER_IMAGE_LENGTH
            else -> NORMAL_IMAGE_LENGTH
        }

        // output file name
        val outputPhotoPath: String = createPath(context, estimate)
        // Always a .jpg name, because it holds intermediate JPEG output for every media type.
        val tmpFile = createPath(context, estimate, MediaType.PHOTO)

        if (mMediaType == MediaType.PHOTO) {
            if (addDate) {
                // Encoded first at quality 95 so the date-stamping pass, which re-encodes at the
                // chosen quality, starts from a near-lossless image.
                PhotoUtils.encodeJpg(context, filePath, tmpFile, maxSize, 95)
                PhotoUtils.addDateToJpg(tmpFile, outputPhotoPath, createDate, quality)
                File(tmpFile).delete()
            } else {
                PhotoUtils.encodeJpg(context, filePath, outputPhotoPath, maxSize, quality)
            }

            if (addText) {
                val firstLabel = labelList.firstOrNull()
                if (firstLabel != null && firstLabel.isNotEmpty()) {
                    // Moves the output to the temporary name so addTextToJpg can read it from
                    // there and write the labelled result back to the output path.
                    File(outputPhotoPath).renameTo(File(tmpFile))
                    PhotoUtils.addTextToJpg(tmpFile, outputPhotoPath, labelList.first(), quality)
                    File(tmpFile).delete()
                }
            }
        } else {
            // For non-photo types the output path carries the type's own extension (.pdf for
            // SCAN); the JPEG is wrapped into it, and a separate preview capped at 1280 and
            // quality 80 is written.
            val previewPath = createPath(context, estimate, MediaType.PHOTO)
            PhotoUtils.encodeJpg(context, filePath, tmpFile, NORMAL_IMAGE_LENGTH, quality)
            PhotoUtils.encodeAsPdf(tmpFile, outputPhotoPath)
            PhotoUtils.encodeJpg(context, filePath, previewPath, PREVIEW_MAX_SIZE, 80)
            File(tmpFile).delete()
            filePreview = previewPath
        }

        return outputPhotoPath
    }

    /**
     * Throws rather than returning null, so encodeFile's catch reports the error and treats the
     * encode as failed.
     */
    private fun createPath(context: Context,
                           estimate: UEstimate,
                           mediaType: MediaType = mMediaType): String {

        val photoPath = createMediaPath(context, estimate, mediaType)
                ?: throw Exception(context.getString(R.string.cannot_create_folder))
        return photoPath
    }

    private fun copyMediaFile(context: Context, estimate: UEstimate, filePath: String): String? {
        val sourceFile = File(filePath)
        // The copy keeps the source's file name; only if that name is already taken in the
        // estimate folder is a generated one used.
        val fileName = FileHelpers.getFileName(filePath)
        val estimatePath = FileHelpers.getEstimatePath(context, estimate)
        val outputPhotoPath =
                File(estimatePath, fileName).absolutePath ?: return null

        val copyType = when {
            FileHelpers.getFileExt(filePath).equals("pdf", true) -> MediaType.SCAN
            // Only the main file of a VIDEO is named as video; a preview copy gets a photo name
            // unless it is a PDF.
            filePath == this.filePath && mMediaType == MediaType.VIDEO -> MediaType.VIDEO
            else -> MediaType.PHOTO
        }
        // A null result, either because no free name was found or because the source is gone,
        // skips the copy and returns null.
        val finalOutputPath = checkOnExist(context, estimate, outputPhotoPath, copyType)?.let {
            if (sourceFile.exists()) it else null
        }

        if (finalOutputPath != null) {
            val destinationFile = File(finalOutputPath)
            // A copy that throws, or leaves no destination file, counts as failed.
            try {
                FileHelpers.copyFile(context, sourceFile, destinationFile)
            } catch (e: Exception) {
                destinationFile.delete()
                return null
            }
            if (!destinationFile.exists()) return null
        }
        return finalOutputPath
    }

    companion object {
        const val HIGH_JPEG_QUALITY = 75
        const val USUAL_JPEG_QUALITY = 55

        const val HIGH_IMAGE_LENGTH = 2560
        const val SMALLER_IMAGE_LENGTH = 1100
        const val NORMAL_IMAGE_LENGTH = 1600

        const val PREVIEW_MAX_SIZE = 1280

        /**
         * Null when the folder cannot be created or checkOnExist finds no free name.
         */
        fun createMediaPath(context: Context,
                            estimate: UEstimate,
                            mediaType: MediaType = MediaType.PHOTO): String? {

            return if (checkFolder(context, estimate)) {
                checkOnExist(context, estimate, createFilePath(context, estimate, mediaType))
            } else null
        }

        fun checkFolder(context: Context, estimate: UEstimate): Boolean {
            val estimateDir =
                    FileHelpers.getEstimatePath(context, estimate)
            val errorMsg = "Can't create folder for photos! Folder path: "
            if (!estimateDir.exists()) {
                // mkdirs also creates missing parent folders; a failure is reported and stops any
                // file creation.
                if (!estimateDir.mkdirs()) {
                    ExceptionHandler.sendException(context, Exception(errorMsg + estimateDir.absolutePath))
                    return false
                }
            }
            return true
        }

        private fun createFilePath(
                context: Context,
                estimate: UEstimate,
                mediaType: MediaType = MediaType.PHOTO): String {

            val estimateDir =
                    FileHelpers.getEstimatePath(context, estimate)

            val (prefix, ext) = when (mediaType) {
                MediaType.PHOTO -> "IMG_" to ".jpg"
                MediaType.SCAN -> "PDF_" to ".pdf"
                MediaType.VIDEO -> "VID_" to ".mp4"
            }

            val endString = Helpers.randomInt(999, 100)
            // Gives names like "IMG_" + milliseconds + "_" + random suffix, so two calls within
            // the same millisecond are told apart only by the suffix.
            val fileName = prefix + Date().time.toString() + "_" + endString.toString()
            // output file name
            return File(estimateDir, fileName + ext).absolutePath
        }

        /**
         * Returns the given path if it is free; otherwise it tries exactly one freshly generated
         * name and reports an error if that is taken too.
         */
        private fun checkOnExist(context: Context, estimate: UEstimate, inputPhotoPath: String,
                                 mediaType: MediaType = MediaType.PHOTO): String? {

            val file = File(inputPhotoPath)
            if (!file.exists()) return inputPhotoPath
            val path = createFilePath(context, estimate, mediaType)
            if (!File(path).exists()) return path

            val errorMsg = "Can't create photo path! File path: "
            ExceptionHandler.sendException(context, Exception(errorMsg + inputPhotoPath))

            return null
        }
    }
}
