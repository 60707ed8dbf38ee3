/*
 * Sends one file and its extra form fields as a multipart POST and turns the outcome into an
 * UploadResult. uploadFile delegates to uploadFileInner, which wraps the whole build-and-send step
 * in runCatching. So a missing file, a path outside filesDir or a network error comes back as a
 * failure rather than a throw.
 */
package com.valmeno.we_capture.logic

import com.valmeno.we_capture.types.UploadFile
import com.valmeno.we_capture.types.UploadResult

import java.io.File

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class Uploader(private val client: OkHttpClient) {

    fun uploadFile(url: String, upload: UploadFile, filesDir: File): UploadResult {
        val result = UploadResult()
        result.requestId = upload.requestId

        val uploadResult = uploadFileInner(url, upload, filesDir)

        // On failure, response and status keep UploadResult's defaults and only excMessage is set.
        if(uploadResult.isSuccess) {
            val (response, status) = uploadResult.getOrNull()!!

            result.response = response
            result.status = status
        }

        uploadResult.exceptionOrNull()?.let {
            // An exception without a message still sets excMessage, using this fixed text.
            result.excMessage = it.message ?: "No error"
        }


        return result
    }

    private fun uploadFileInner(url: String, upload: UploadFile, filesDir: File): Result<Pair<String, Int>> {

        return runCatching {
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            for(param in upload.extraParams) {
                multipartBuilder.addFormDataPart(
                    param.name,
                    param.value
                )
            }

            // nativePath is appended unchecked, so a value such as "../x" would point outside
            // filesDir; resolveInside catches that.
            val filePath = "${filesDir.absolutePath}/${upload.nativePath}"

            val fileRequestBody = resolveInside(filesDir, filePath).asRequestBody(MultipartBody.FORM)

            multipartBuilder.addFormDataPart(
                upload.fileParamName,
                upload.fileName,
                fileRequestBody
            )

            val request = Request.Builder()
                .url(url)
                .post(multipartBuilder.build())
                .build()

            // execute blocks the calling thread until the server answers or the client's timeout
            // fires. Non-2xx codes are not failures: the status is returned as it is.
            val response = client.newCall(request).execute()
            val responseStatus = response.code
            val responseBody = response.body?.string()?: "No response"

            return@runCatching Pair(responseBody, responseStatus)
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. Path.startsWith compares whole name components,
     * so "/data/files2" does not match the base "/data/files". The IllegalArgumentException from
     * require is caught by runCatching in uploadFileInner.
     */
    private fun resolveInside(baseDir: File, filePath: String): File {
        val base = baseDir.canonicalFile.toPath()
        val file = File(filePath).canonicalFile
        require(file.toPath().startsWith(base)) { "File path is outside of the files directory" }
        return file
    }
}
