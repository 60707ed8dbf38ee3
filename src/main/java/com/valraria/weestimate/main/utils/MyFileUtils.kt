/*
 * Copies the content behind a Uri into a local file through NIO channels. The Uri overload opens a
 * read-only descriptor and both channels, then hands them to the channel overload. That overload
 * transfers bytes from offset 0, forces the data to storage and closes both channels.
 */
package com.valraria.weestimate.main.utils

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.channels.ReadableByteChannel

class MyFileUtils private constructor() {
    companion object {
        fun copy(context: Context, from: Uri, to: File): Boolean {
            val parcelFileDescriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(from, "r", null)
            parcelFileDescriptor?.use {
                val inputChannel = FileInputStream(it.fileDescriptor).channel
                val outputChannel = try {
                    FileOutputStream(to).channel
                } catch (e: Exception) {
                    // Closes the input channel here because the channel overload, which would
                    // otherwise close it, is not reached.
                    inputChannel.close()
                    throw e
                }
                return copy(inputChannel, outputChannel)
            }
            // Reached only when openFileDescriptor returned null, since the use block always
            // returns.
            return false
        }

        @Throws(IOException::class)
        fun copy(input: ReadableByteChannel, output: FileChannel): Boolean {
            try {
                output.transferFrom(input, 0, Long.MAX_VALUE)
                output.force(false)
            } finally {
                input.close()
                output.close()
            }
            return true
        }

    }
}
