/*
 * Declares a file-private MIME pattern constant matching any image type.
 */
package com.valmeno.we_capture.contracts

private const val MIME_TYPE_IMAGE = "image/*"
