/*
 * Rewrites photo files: it scales and re-encodes JPEGs, stamps text or a date onto them, and wraps
 * a photo in a one-page PDF. BitmapFactory does not apply EXIF orientation, so each path reads the
 * tag and turns the pixels upright itself. encodeJpg then resets the tag to normal in saveNewExif
 * and keeps the old value in the user comment. Stamping runs through readPhoto, the two
 * addTextToBitmap overloads and saveBitmapAsJpg, which replaces any existing output file.
 */
package com.valraria.weestimate.main.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import androidx.exifinterface.media.ExifInterface
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Image
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object PhotoUtils {
    @Throws(IOException::class)
    fun encodeJpg(
        context: Context,
        inputPath: String,
        outputPath: String,
        maxSize: Int,
        quality: Int,
    ) {
        val file: File = File(inputPath)
        val newFile: File = File(outputPath)

        val inputBitmap: Bitmap = BitmapFactory.decodeFile(file.absolutePath)
        val oldExif = ExifInterface(inputPath)
        val orientation = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION)

        // The scale fits the photo inside maxSize with its aspect kept. A 4000x3000 photo with
        // maxSize 1600 gives min(0.4, 0.533) = 0.4, which yields 1600x1200. Photos smaller than
        // maxSize are enlarged.
        val multiplier = min(
            maxSize / inputBitmap.getWidth().toFloat(),
            maxSize / inputBitmap.getHeight().toFloat()
        )
        val scaledBitmap = Bitmap.createScaledBitmap(
            inputBitmap, (inputBitmap.getWidth() * multiplier).roundToInt(),
            (inputBitmap.getHeight() * multiplier).roundToInt(), true
        )

        // Rotating after scaling works on the smaller bitmap. The EXIF tag is later set to normal
        // because the pixels are now upright.
        val rotatedBitmap: Bitmap = rotateBitmap(scaledBitmap, orientation)
        val out: OutputStream = FileOutputStream(newFile)
        try {
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            out.flush()
        } finally {
            out.close()
        }

        rotatedBitmap.recycle()
        inputBitmap.recycle()

        // saveNewExif edits the file just written, so it runs only after the stream is closed.
        saveNewExif(context, outputPath, orientation, oldExif)
    }

    private fun rotateBitmap(bitmap: Bitmap, exifOrientation: String?): Bitmap {
        var rotationAngle = 0
        if (exifOrientation == null)
            return bitmap
        // Only orientations 3, 6 and 8, the plain rotations, are applied. Any other value,
        // including the mirrored ones, leaves the bitmap unchanged.
        if (exifOrientation.toInt() == 3) rotationAngle = 180
        else if (exifOrientation.toInt() == 6) rotationAngle = 90
        else if (exifOrientation.toInt() == 8) rotationAngle = 270
        else
            return bitmap

        val matrix = Matrix()
        matrix.postRotate(rotationAngle.toFloat())
        val rotatedBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height,
            matrix, true
        )
        return rotatedBitmap
    }

    @Throws(IOException::class)
    fun addTextToJpg(inputPath: String, outputPath: String, text: String, quality: Int) {
        val bitmap = readPhoto(inputPath)
        // The text starts 15% in from the left edge, with its baseline 15% down from the top.
        val present = addTextToBitmap(bitmap, 0.15f, 0.15f, text)
        saveBitmapAsJpg(outputPath, present, quality)
    }

    @Throws(IOException::class)
    fun addDateToJpg(inputPath: String, outputPath: String, dateLong: Long, quality: Int) {
        val dateFormat = SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.UK)
        // A dateLong of 0 stamps the current time instead of a stored one.
        val dateString = dateFormat.format(if (dateLong == 0L) Date() else Date(dateLong))

        var bitmap: Bitmap = readPhoto(inputPath)
        bitmap = addTextToBitmap(bitmap, 0.1f, 0.1f, dateString)
        saveBitmapAsJpg(outputPath, bitmap, quality)
    }

    private fun addTextToBitmap(bitmap: Bitmap, xPercent: Float, yPercent: Float, text: String): Bitmap {
        // Turns the fractions into pixels and sets the text size to 2.2% of the longer side. A
        // 4000x3000 bitmap with 0.1 gives x = 400, baseline y = 300 and text size 88.
        return addTextToBitmap(
                bitmap,
            (bitmap.width * xPercent),
            (bitmap.height * yPercent),
            (max(bitmap.width, bitmap.height) * 0.022f),
            text
        )
    }

    private fun addTextToBitmap(bitmap: Bitmap, x: Float, y: Float, textSize: Float, text: String): Bitmap {
        // Canvas needs a mutable bitmap, so the text is drawn on a copy. A source that reports no
        // config is copied as ARGB_8888.
        val bitmapWithText = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmapWithText)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.BLACK
        paint.textSize = textSize
        paint.strokeWidth = 2f

        // White outline drawn first so the black text stays readable on any background
        val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
        paint2.style = Paint.Style.STROKE
        paint2.strokeWidth = 2f
        paint2.color = Color.WHITE
        paint2.textSize = textSize

        canvas.drawText(text, x, y, paint2)
        canvas.drawText(text, x, y, paint)

        return bitmapWithText
    }

    @Throws(DocumentException::class, IOException::class)
    fun encodeAsPdf(inputPath: String, outputPath: String) {
        val newFile: File = File(outputPath)
        if (newFile.exists()) newFile.delete()

        val document = Document()
        val outputStream = FileOutputStream(newFile)
        try {
            PdfWriter.getInstance(document, outputStream)
            document.open()

            val rotation = getPhotoRotationAngle(inputPath)
            val image = Image.getInstance(inputPath)
            var imageWidth = image.width
            // Angles of 90 and 270 swap width and height for scaling. Every non-zero angle turns
            // the image.
            if (rotation == 90 || rotation == 270) {
                imageWidth = image.height
            }
            if (rotation != 0) {
                image.setRotationDegrees(-rotation.toFloat())
            }
            val padding = 10
            // Fits the image to the page width inside the margins, less 10 points. With iText's
            // default A4 page (595 wide, 36-point margins), an upright image 2052 wide gives (595
            // - 72 - 10) / 2052 * 100 = 25 percent.
            val scaleAsPercent =
                ((document.pageSize.width - document.leftMargin() - document.rightMargin() - padding) / imageWidth) * 100
            image.scalePercent(scaleAsPercent)
            document.add(image)
            document.close()
        } finally {
            outputStream.close()
        }
    }

    @Throws(IOException::class)
    private fun readPhoto(photoFile: String): Bitmap {
        val options = BitmapFactory.Options()
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. Those
        // sizes become the source area for the rotation below.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photoFile, options)

        val opts = BitmapFactory.Options()
        var bitmap = BitmapFactory.decodeFile(photoFile, opts)

        val rotationAngle = getPhotoRotationAngle(photoFile)
        val matrix = Matrix()
        // Rotating about the centre by the EXIF angle makes createBitmap return an upright bitmap,
        // whose width and height swap for 90 and 270.
        matrix.setRotate(rotationAngle.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
        bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

        return bitmap
    }


    private fun saveNewExif(context: Context, outputPath: String, newOrientation: String?, oldExif: ExifInterface) {
        try {
            var comment = "Exif orientation ${newOrientation ?: "null"}. "

            val oldUserComment = oldExif.getAttribute(ExifInterface.TAG_USER_COMMENT)
            // A missing old comment, or one under 10 characters, marks the file as a gallery
            // photo; otherwise the new note is appended. Orientation 6 with no old comment gives
            // "Gallery photo. Exif orientation 6. ".
            if (oldUserComment == null || oldUserComment.length < 10)
                comment = "Gallery photo. $comment"
            else
                comment = oldUserComment + comment

            val newExif = ExifInterface(outputPath)
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
            newExif.setAttribute(ExifInterface.TAG_USER_COMMENT, comment)
            newExif.saveAttributes()
        } catch (ex: java.lang.Exception) {
            // Failures are reported and swallowed, so the scaled JPEG is kept even without the new
            // EXIF.
            ExceptionHandler.sendException(context, ex)
        }
    }

    private fun getPhotoRotationAngle(photoFilePath: String): Int {
        val exif = ExifInterface(photoFilePath)
        val orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION)
        // A missing tag counts as 1 (normal). Any value other than 3, 6 or 8 gives an angle of 0.
        val orientationNumber = orientation?.toInt() ?: 1

        var rotation = 0
        if (orientationNumber == 8) rotation = 270
        else if (orientationNumber == 3) rotation = 180
        else if (orientationNumber == 6) rotation = 90
        return rotation
    }


    private fun saveBitmapAsJpg(filePath: String, bitmap: Bitmap, quality: Int) {
        val curFile: File = File(filePath)
        if (curFile.exists())
            curFile.delete()
        val stream: OutputStream = FileOutputStream(curFile)
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            stream.flush()
        } finally {
            stream.close()
        }
    }


    fun saveBitmapAsPng(filePath: String, bitmap: Bitmap, quality: Int) {
        val curFile: File = File(filePath)
        if (curFile.exists())
            curFile.delete()
        val stream: OutputStream = FileOutputStream(curFile)
        try {
            // Bitmap.compress ignores quality for PNG, because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream)
            stream.flush()
        } finally {
            stream.close()
        }
    }
}
