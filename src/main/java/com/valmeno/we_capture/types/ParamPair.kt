package com.valmeno.we_capture.types

/**
 * Pair of String values, optional additional fields sent with files
 */
class ParamPair {
    /**
     * Both default to empty strings, so an unset pair holds no nulls.
     */
    var name: String = ""
    var value: String = ""
}
