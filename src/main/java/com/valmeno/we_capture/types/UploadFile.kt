package com.valmeno.we_capture.types

/**
 * file to upload
 */
class UploadFile {

    /**
     * String fields default to empty, and requestId stays -1 until set.
     */
    var fileParamName: String = ""
    var fileName: String = ""

    // request identifier
    var requestId: Int = -1

    // optional file-related data.
    var extraParams = ArrayList<ParamPair>()

    //native file location
    var nativePath: String = ""
}
