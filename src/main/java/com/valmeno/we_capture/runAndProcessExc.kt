/*
 * Runs a suspending block and routes any Exception to processExc with excResolver.
 */
package com.valmeno.we_capture

suspend fun WebViewActivity.runAndProcessExc(runner:suspend () -> Unit, excResolver:String) {
    try {
        runner()
    } catch (e: Exception) {
        processExc(e, excResolver)
    }
}
