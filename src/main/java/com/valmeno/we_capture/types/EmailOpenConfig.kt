package com.valmeno.we_capture.types

/**
 * information to open email client. Data class
 */
class EmailOpenConfig {
    /**
     * All fields default to empty strings, never null.
     */
    var toAddress: String = ""
    var subject: String = ""
    var body: String = ""
}
