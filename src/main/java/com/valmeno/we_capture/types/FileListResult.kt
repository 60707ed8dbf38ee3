package com.valmeno.we_capture.types

/**
 * result of a file list request
 */
class FileListResult {
    var list = ArrayList<FileInfo>()
    /**
     * Defaults to an empty string, and list to an empty list.
     */
    var excMessage: String = ""
}
