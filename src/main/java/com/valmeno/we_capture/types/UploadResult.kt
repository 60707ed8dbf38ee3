package com.valmeno.we_capture.types

/**
 * result of one file upload
 */
class UploadResult {
    // request identifier, copied from UploadFile
    var requestId: Int = -1
    var response: String = ""
    var status: Int = 0
    var excMessage: String = ""
}
