/*
 * Hands a FileListResult to evaluateJs together with the given resolver.
 */
package com.valmeno.we_capture

import com.valmeno.we_capture.types.FileListResult

suspend fun WebViewActivity.evaluateListResult(resolver:String, listResult: FileListResult) {
    this.evaluateJs(resolver, listResult)
}
