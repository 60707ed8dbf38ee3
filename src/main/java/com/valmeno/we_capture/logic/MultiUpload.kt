/*
 * Uploads every pair in an upload set to one URL at the same time and collects one UploadResult
 * per pair. filesUpload moves onto the IO dispatcher, capped at parallelCount threads. It starts
 * one async child per pair and waits for all of them. Each child passes its pair and filesDir to
 * the shared Uploader. The default Uploader gets an OkHttp client built with the set's timeout.
 */
package com.valmeno.we_capture.logic

import android.util.Log

import com.valraria.weestimate.main.network.NetworkTools
import com.valmeno.we_capture.types.TheUploads
import com.valmeno.we_capture.types.UploadResult

import java.io.File

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class MultiUpload(
    private var uploads: TheUploads,
    private var filesDir: File,
    private val uploader: Uploader = Uploader(NetworkTools.newOkHttpClient(uploads.timeout)),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * limitedParallelism throws IllegalArgumentException when parallelCount is below 1.
     */
    suspend fun filesUpload(): List<UploadResult> {
        // At most parallelCount uploads run at the same time
        return withContext(ioDispatcher.limitedParallelism(this.uploads.parallelCount)) {
            Log.d("we-int-log","Uploader. Starting uploads for ${this@MultiUpload.uploads.parallelCount} threads")
            Log.d("we-int-log","Uploader. URL: ${this@MultiUpload.uploads.url}")

            val uploadPairs = this@MultiUpload.uploads.uploadPairs

            val responses = mutableListOf<Deferred<UploadResult>>()

            for(uploadPair in uploadPairs) {
                responses.add(this.async {
                    Log.d("we-int-log","Uploader. Starting thread for ${uploadPair.nativePath} file");

                    this@MultiUpload.uploader.uploadFile(
                        this@MultiUpload.uploads.url,
                        uploadPair,
                        this@MultiUpload.filesDir
                    )
                })
            }

            // awaitAll returns results in the order of uploadPairs, so result i belongs to pair i.
            // An empty set returns an empty list.
            return@withContext responses.awaitAll()
        }
    }
}
