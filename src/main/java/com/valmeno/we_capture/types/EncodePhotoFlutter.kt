/*
 * Mutable holder for photo paths, two integers and two output strings.
 */
package com.valmeno.we_capture.types

class EncodePhotoFlutter {
    var maxLen = 0
    var photoPathes = ArrayList<String>()
    var quality = 0
    var outLine1: String = ""
    var outLine2: String = ""
}
