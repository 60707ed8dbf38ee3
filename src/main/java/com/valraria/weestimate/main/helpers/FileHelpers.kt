/*
 * Builds the app's storage locations and copies, deletes, writes and reads files in them. Photos
 * live under the app's files directory in "photos", with one subfolder per estimate named from its
 * creation time and a "share" subfolder beside those. copyFile reports an error through
 * ExceptionHandler and then rethrows it, while copyDirectory reports a folder it cannot create and
 * returns false. The text writer and reader report errors without rethrowing them, so a read
 * yields null or partial text instead of throwing. Text is read back as UTF-8, one line at a time.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import android.os.Environment
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.UEstimate
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileHelpers {

    fun getMediaFolder() : File {
        // The root of shared external storage plus "Media"; the folder is not created here.
        return File(File(Environment.getExternalStorageDirectory().toString()), "Media")
    }

    fun getLocalFolder(context: Context): File {
        // Resolves the app's data directory through its own package info; the !! turns a missing
        // applicationInfo into a NullPointerException.
        return File(context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo!!.dataDir)
    }

    private fun getPhotoFolder(context: Context): File {
        return File(getFilesFolder(context), "photos")
    }

    fun getEstimatePath(context: Context, estimate: UEstimate): File {
        // The per-estimate folder is the files directory, then "photos", then the name from
        // getEstFolder; nothing is created here.
        return File(getPhotoFolder(context), getEstFolder(estimate))
    }

    fun getEstFolder(estimate: UEstimate): String {
        // createDate is read as epoch milliseconds and formatted in the device's default time
        // zone, so the same estimate maps to another folder if the zone changes. A single "S" is
        // not zero-padded, so 5 ms gives "_5", not "_005". Locale.US keeps the digits ASCII.
        return SimpleDateFormat("dd.MM.yyyy_HH.mm.ss_S", Locale.US).format(Date(estimate.createDate))
    }

    fun getFilesFolder(context: Context): File {
        return context.filesDir;
    }

    fun getShareFolder(context: Context): File {
        return File(getPhotoFolder(context), "share")
    }

    fun getFileName(fileName: String): String {
        return File(fileName).getName();
    }

    /**
     * The path without its extension: "/a/b.jpg" gives "/a/b".
     */
    fun getNameNoExt(fileName: String): String {
        val ext = getFileExt(fileName)
        // The extra 1 drops the dot: ".hidden" has extension "hidden" (6 characters), so 7 - 6 - 1
        // = 0 characters remain and the result is empty. A name ending in a dot has an empty
        // extension and comes back unchanged.
        return if (ext.isEmpty()) fileName else fileName.substring(0, fileName.length - ext.length - 1)
    }

    fun getFileExt(fileName: String): String {
        val dot = fileName.lastIndexOf('.');
        // A dot counts only after the last separator of either kind, so "a.b/c" has no extension
        // while "x.tar.gz" gives "gz".
        if (dot > fileName.lastIndexOf('/').coerceAtLeast(fileName.lastIndexOf('\\'))) {
            return fileName.substring(dot + 1)
        }
        return ""
    }

    @Throws(IOException::class)
    fun copyDirectory(context: Context, sourceLocation: File, targetLocation: File): Boolean {
        // A missing source copies nothing and gives false. Otherwise the result is true even when
        // a nested call returned false, because the recursive results are not checked.
        if (!sourceLocation.exists()) {
            return false
        }

        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                val exception = IOException("Cannot create dir " + targetLocation.getAbsolutePath())
                ExceptionHandler.sendException(context, exception, LogLevel.Warning)
                return false
            }

            // list() gives null when the directory cannot be read, and the !! then throws. Only
            // target names pass through Helpers.replaceSpecialCharacters, so copied names can
            // differ from the source names. An IOException from copyFile ends the whole copy.
            val children = sourceLocation.list()!!
            for (i in children.indices) {
                copyDirectory(
                    context,
                    File(sourceLocation, children[i]),
                    File(targetLocation, Helpers.replaceSpecialCharacters(children[i], "."))
                )
            }
        } else {

            // make sure the target's parent directory exists
            val directory = targetLocation.parentFile
            // This checks the parent of the target file before copying; a target whose path has no
            // parent skips the check.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                val exception = IOException("Cannot find parent dir " + targetLocation.getAbsolutePath())
                ExceptionHandler.sendException(context, exception, LogLevel.Warning)
                return false
            }
            copyFile(context, sourceLocation, targetLocation)
        }

        return true
    }

    @Throws(IOException::class)
    fun copyFile(context: Context, sourceFile: File, outputFile: File) {
        var sourceChannel: FileChannel? = null
        var destinationChannel: FileChannel? = null
        try {
            // mkdirs' result is not checked, so a failure here only shows up when the output
            // stream is opened.
            if (outputFile.parentFile == null || !outputFile.parentFile.exists())
                outputFile.parentFile?.mkdirs()

            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }

            sourceChannel = FileInputStream(sourceFile).channel
            // FileOutputStream truncates an existing target, so the copy replaces the whole file
            // instead of writing over its start.
            destinationChannel = FileOutputStream(outputFile).channel
            // Copies from position 0 up to the source's size at this moment.
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel!!.size())
        } catch (e: Exception) {
            // Copy errors are reported here and rethrown, so callers see the failure.
            ExceptionHandler.sendException(context, e)
            throw e
        } finally {
            // Each channel is null if its stream was never opened; both are closed on success and
            // on failure.
            sourceChannel?.close()
            destinationChannel?.close()
        }
    }

    fun deleteDirectory(directoryFile: File) {
        // Children go first because File.delete removes only empty folders. A null from
        // listFiles() throws through the !!, and the results of delete() are ignored.
        if (directoryFile.isDirectory) {
            for (file in directoryFile.listFiles()!!) {
                deleteDirectory(file)
            }
        }
        directoryFile.delete()
    }

    fun writeDataFile(context: Context, file: File, input: String) {
        var out: PrintWriter? = null
        try {
            // PrintWriter(file) creates or truncates the file and encodes with the platform
            // default charset. Its print does not throw on write errors, so only failures to open
            // reach the catch, where they are reported and swallowed.
            out = PrintWriter(file)
            out.print(input)
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        } finally {
            out?.close()
        }
    }

    @Throws(IOException::class)
    fun readDataFile(context: Context, dataFile: File): String? {
        // Gives null for a missing file or one that could not be opened; a file that opens gives
        // its text, possibly empty.
        if (dataFile.exists()) {
            val result = getStringFromFile(context, dataFile)
            if (result != null) {
                return result
            }
        }
        return null
    }

    @Throws(IOException::class)
    private fun getStringFromFile(context: Context, file: File): String? {
        var inputStream: FileInputStream? = null
        var result: String? = null

        try {
            // If opening fails, the error is reported and result stays null, which readDataFile
            // passes on as null.
            inputStream = FileInputStream(file)
            result = convertStreamToString(context, inputStream)
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        } finally {
            inputStream?.close()
        }

        return result
    }

    @Throws(IOException::class)
    private fun convertStreamToString(context: Context, inputStream: InputStream?): String? {
        if (inputStream == null) return null

        val sb = StringBuilder()

        try {

            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            // It starts non-null so that the loop runs at least once.
            var line: String? = ""

            while (line != null) {
                line = reader.readLine()
                if (line != null)
                    // Every line gets the system line separator, so the text always ends with one
                    // and CRLF endings become that separator: "a\r\nb" reads as "a\nb\n" where the
                    // separator is "\n".
                    sb.append(line).append(System.getProperty("line.separator"))
            }

        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        } finally {
            inputStream?.close()
        }

        // whatever was read before a failure is still returned
        return sb.toString()
    }

}
