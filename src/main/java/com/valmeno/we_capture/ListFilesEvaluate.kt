/*
 * Sends a list of file path strings to the given JavaScript resolver.
 */
package com.valmeno.we_capture

fun WebViewActivity.listFilesEvaluate(resolver: String, fileList: List<String>) {
    evaluateJs(resolver, fileList)
}
