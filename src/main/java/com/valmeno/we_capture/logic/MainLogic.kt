/*
 * Works on files inside the app's private files directory. handleGalleryDate copies a picture's
 * EXIF date onto the last-modified time of its saved JPEG copy. listFiles and listFilesAdvanced
 * enumerate a directory given relative to that base; both first check with isInsideBase that the
 * resolved path stays inside it, and turn every error into a log line plus an empty result, the
 * advanced form also returning the message.
 */
package com.valmeno.we_capture.logic

import android.content.Context
import android.net.Uri
import android.util.Log
import com.valmeno.we_capture.helper.Utils
import com.valmeno.we_capture.types.FileInfo
import com.valmeno.we_capture.types.FileListResult
import java.io.File
import java.io.IOException
import java.time.ZoneId

object MainLogic{
    /**
     * Does nothing when no saved path or EXIF date is available or the saved name doesn't end in
     * .jpg or .jpeg, compared case-insensitively so IMG_1.JPG qualifies.
     */
    fun handleGalleryDate(context: Context, uri: Uri, relSavedPath: String?){
        // Extract needed date
        val date = Utils.getDateFromExif(context, uri)

        // Return immediately if needed
        if(relSavedPath == null || date == null) return

        // Check if jpg or jpeg
        val relSavedPathLower = relSavedPath.lowercase()
        if(!(relSavedPathLower.endsWith(".jpg") || relSavedPathLower.endsWith(".jpeg"))) return

        // Set file modification date
        val localFile = File(context.filesDir.toString(), relSavedPath)
        // The date is placed in the device's default time zone before converting to epoch
        // milliseconds.
        localFile.setLastModified(date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
    }

    fun listFiles(context: Context, path: String): List<String>{
        return try{
            val result = mutableListOf<String>()
            val absPath = context.filesDir.absolutePath + '/' + path
            val directory = File(absPath)
            if(!isInsideBase(context.filesDir, directory)) throw IOException("Enumerate. Target is outside files dir: $absPath")
            if(!directory.exists()) throw IOException("Enumerate. Target doesn't exist: $absPath")
            if(!directory.isDirectory) throw IOException("Enumerate. Target is not directory: $absPath")
            val list = directory.listFiles() ?: throw IOException("Enumerate. File list is null: $absPath")

            var name: String
            for(file in list){
                if(file != null){
                    name = file.name
                    // Directories get a trailing slash, so a folder docs is listed as docs/ while
                    // a file keeps its bare name.
                    if(file.isDirectory) name += '/'
                    result.add(name)
                    Log.d("we-int-log", "File enumerated: $path/$name")
                }
            }
            result
        }
        catch (exc: Exception){
            Log.d("we-int-log", exc.message ?: "Enumerate. no_message")
            listOf()
        }
    }

    fun listFilesAdvanced(context: Context, path: String): FileListResult{
        val result = FileListResult()
        try{
            val absPath = context.filesDir.absolutePath + '/' + path
            val target = File(absPath)
            if(!isInsideBase(context.filesDir, target)) throw IOException("AdvEnumerate. Target is outside files dir: $absPath")
            if(!target.exists()) throw IOException("AdvEnumerate. Target doesn't exist: $absPath")
            if(!target.isDirectory) throw IOException("AdvEnumerate. Target is not directory: $absPath")
            val files = target.listFiles() ?: throw IOException("AdvEnumerate. File list is null: $absPath")

            for(f in files){
                if(f != null){
                    val fi = FileInfo()
                    fi.fileName = f.name
                    if(f.isDirectory){
                        // Directories are marked and named with a trailing slash; only files get a
                        // size in bytes.
                        fi.fileName += '/'
                        fi.isDir = true
                    }
                    else fi.size = f.length()
                    result.list.add(fi)
                    Log.d("we-int-log", "File enumerated: $path/${f.name}")
                }
            }
        }
        catch (exc: Exception){
            Log.d("we-int-log", exc.message ?: "AdvEnumerate. no_message")
            result.excMessage = exc.message ?: "AdvEnumerate. no_message"
        }
        return result
    }

    private fun isInsideBase(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // Canonical paths resolve .. and symbolic links, so files/../shared_prefs fails; the
        // separator suffix keeps a sibling such as files2 from passing, and an empty relative path
        // resolves to the base itself and passes.
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }
}
