package com.valmeno.we_capture.types

/**
 * class for files uploading
 */
class TheUploads {
    var uploadPairs = ArrayList<UploadFile>()
    var url: String = ""
    /**
     * These defaults apply when the caller sets no timeout or parallelCount.
     */
    var timeout = 30
    var parallelCount = 5
}
