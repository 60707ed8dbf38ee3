package com.valmeno.we_capture.types

/**
 * info about a file in a file list
 */
class FileInfo {
    var fileName: String = ""
    var isDir = false
    /**
     * Defaults to 0. Long holds sizes beyond the Int range.
     */
    var size = 0L
}
