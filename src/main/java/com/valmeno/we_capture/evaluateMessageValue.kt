/*
 * Forwards a string value to evaluateJs together with the given resolver.
 */
package com.valmeno.we_capture

suspend fun WebViewActivity.evaluateMessageValue(resolver: String, value:String) {
    evaluateJs(resolver, value)
}
