/*
 * Calls evaluateJs with the given resolver and an empty string argument.
 */
package com.valmeno.we_capture

suspend fun WebViewActivity.evaluateEmptyAfterStore(resolver: String) {
    evaluateJs(resolver,"")
}
