/*
 * Post-processes a captured JPEG in place. encodeProcess first scales the image to fit a maximum
 * side and bakes its EXIF rotation into the pixels, then stamps two text lines carrying the file's
 * modified date and re-encodes. Each step rewrites the same file through Bitmap compression, which
 * writes no EXIF, so the orientation and user comment are read after the first pass and copied
 * back at the end. The order matters: the date is taken before any write changes lastModified, and
 * the text pass follows the rotation pass so that readPhoto finds orientation 1 and does not
 * rotate the image again.
 */
package com.valmeno.we_capture.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.core.graphics.scale
import androidx.exifinterface.media.ExifInterface
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valmeno.we_capture.types.EncodePhotoFlutter
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object PhotoUtils {

    fun encodeProcess(context: Context, filePath: String, config: EncodePhotoFlutter) {
        val photoDate = Date(File(filePath).lastModified())
        encodeJpg(context, filePath, filePath, config.maxLen, config.quality)
        // Takes a snapshot of the tags that saveNewExif just wrote. The text pass drops them, so
        // they are restored from this snapshot.
        val encodedExif = ExifInterface(filePath)
        textOutputToJpg(filePath, filePath, photoDate, config)
        val exif = ExifInterface(filePath)
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, encodedExif.getAttribute(ExifInterface.TAG_ORIENTATION))
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, encodedExif.getAttribute(ExifInterface.TAG_USER_COMMENT))
        exif.saveAttributes()
    }

    private fun textOutputToJpg(inputPath: String, outputPath: String, photoDate: Date, config: EncodePhotoFlutter) {
        val formatted = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(photoDate)
        val txt1 = config.outLine1.replace("{{date_time_std}}", formatted)
        val txt2 = config.outLine2.replace("{{date_time_std}}", formatted)
        return saveBitmapAsJpg(outputPath,
            addTextToBitmap(
                addTextToBitmap(readPhoto(inputPath), 0.07f, 0.08f, txt1),
                0.07f, 0.13f, txt2),
            config.quality)
    }

    private fun encodeJpg(context: Context, inputPath: String, outputPath: String, maxSize: Int, quality: Int) {
        val inputFile = File(inputPath)
        val outputFile = File(outputPath)
        val originalBitmap =
            BitmapFactory.decodeFile(inputFile.absolutePath)
        val exifInterface = ExifInterface(inputPath)
        val rotation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)
        // Fits the bitmap inside a maxSize square while keeping its aspect ratio, and can enlarge
        // as well as shrink. With maxSize 1600, a 4000x3000 image gives a factor of 0.4 and
        // becomes 1600x1200, while an 800x600 image gives a factor of 2 and also becomes
        // 1600x1200.
        val scaleFactor =
            min(
                maxSize.toFloat() / originalBitmap.width,
                maxSize.toFloat() / originalBitmap.height
            )
        val scaledBitmap = originalBitmap.scale(
            (originalBitmap.width * scaleFactor).roundToInt(),
            (originalBitmap.height * scaleFactor).roundToInt()
        )
        val finalBitmap = rotateBitmap(scaledBitmap, rotation)
        FileOutputStream(outputFile).use { fileOutputStream ->
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)
            fileOutputStream.flush()
        }

        finalBitmap.recycle()
        originalBitmap.recycle()

        // The pixels are now upright, so the output is marked with orientation 1. The original tag
        // value survives only inside the user comment.
        saveNewExif(context, outputPath, rotation, exifInterface)
    }

    private fun rotateBitmap(source: Bitmap, exifOrientation: String?): Bitmap {
        exifOrientation ?: return source

        var rotate = 0

        // Only the three pure-rotation EXIF values are applied; mirrored and other values return
        // the bitmap untouched. A non-numeric tag string throws from toInt.
        when (exifOrientation.toInt()) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
            else -> return source
        }

        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Positions are fractions of the bitmap size, and the text size is 2.2% of the longer side. On
     * a 1600x1200 bitmap, the first line gets x=112, y=96 and a text size of 35.2 px.
     */
    private fun addTextToBitmap(bitmap: Bitmap, x1: Float, y1: Float, text: String): Bitmap =
        addTextToBitmapRaw(bitmap, bitmap.width * x1, bitmap.height * y1, 0.022f * max(
            bitmap.width, bitmap.height
        ).toFloat(), text)

    private fun addTextToBitmapRaw(
        bitmap: Bitmap,
        x: Float,
        y: Float,
        textSize: Float,
        text: String
    ): Bitmap {
        // Drawing goes to a mutable copy, so the input bitmap is left unchanged.
        val result = bitmap.copy(bitmap.config, true)
        val canvas = Canvas(result)

        val paintBlack = Paint(Paint.ANTI_ALIAS_FLAG)

        paintBlack.color = 0xFF000000.toInt() // Text color (ARGB format)
        paintBlack.textSize = textSize // Text size in pixels
        paintBlack.strokeWidth = 2f

        val paintWhite = Paint(Paint.ANTI_ALIAS_FLAG)
        paintWhite.style = Paint.Style.STROKE
        paintWhite.strokeWidth = 2f
        paintWhite.color = 0xFFFFFFFF.toInt() // Text color (ARGB format)
        paintWhite.textSize = textSize

        // A 2 px white outline is drawn first and the black fill on top of it, so the text stands
        // out on both dark and light areas.
        canvas.drawText(text, x, y, paintWhite)
        canvas.drawText(text, x, y, paintBlack)
        return result
    }

    private fun readPhoto(photoFile: String): Bitmap {
        val options = BitmapFactory.Options()
        // The bounds-only decode fills options.outWidth and outHeight. These size the rotated copy
        // below and match the dimensions of the full decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photoFile, options)

        val bitmap = BitmapFactory.decodeFile(photoFile, BitmapFactory.Options())

        val rotationAngle = getPhotoRotationAngle(photoFile)
        val matrix = Matrix()
        // говорим матрице, что её нужно повернуть на rotationAngle градусов
        matrix.setRotate(
            rotationAngle.toFloat(), bitmap.width / 2f,
            bitmap.height / 2f
        )
        // теперь применяем матрицу к битмапу
        return Bitmap.createBitmap(
            bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true
        )
    }

    private fun saveNewExif(context: Context, outputPath: String, exifOrientation: String?,
                            oldExif: ExifInterface) {
        try {
            val originalOrientation = exifOrientation ?: "null"
            val orientStr = "Exif orientation $originalOrientation. "
            var oldComment = oldExif.getAttribute(ExifInterface.TAG_USER_COMMENT)
            // A comment shorter than 10 characters is replaced. For example, tag "6" with no
            // comment gives "Gallery photo. Exif orientation 6. ", and a missing tag gives
            // "Gallery photo. Exif orientation null. ".
            val comment = (if (oldComment == null || oldComment.length < 10) {
                "Gallery photo. "
            } else oldComment) + orientStr

            // Save new Exif value
            val exif = ExifInterface(outputPath)
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, comment)
            exif.saveAttributes()
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        }
    }

    private fun getPhotoRotationAngle(photoFilePath: String): Int {
        val exifInterface = ExifInterface(photoFilePath)
        val orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)
            ?.toInt() ?: ExifInterface.ORIENTATION_NORMAL

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
    private fun saveBitmapAsJpg(filePath: String, bitmap: Bitmap, quality: Int) {
        val file = File(filePath)
        // The old file is deleted first, so the new stream writes a fresh file at the same path.
        // Any compress failure is rethrown after the stream is closed.
        if (file.exists()) file.delete()

        val stream = FileOutputStream(file)

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            stream.flush()
        } catch (e: Exception) {
            throw e
        } finally {
            stream.close()
        }
    }
}
