/*
 * Declares a holder class that keeps only the Context passed to it.
 */
package com.valmeno.we_capture.helper

import android.content.Context

class OrderedPhotosNgHolder(private val context: Context)
