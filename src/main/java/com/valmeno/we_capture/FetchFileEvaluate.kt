/*
 * Hands base64 file content to the resolver through evaluateJs, flagged true.
 */
package com.valmeno.we_capture

fun WebViewActivity.fetchFileEvaluate(resolver: String, base64: String) {
    evaluateJs(resolver, base64, true)
}
