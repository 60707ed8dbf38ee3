/*
 * Passes the audio path to evaluateJs with the activity's onRecordAudioResolver.
 */
package com.valmeno.we_capture

suspend fun WebViewActivity.deliverAudioPath(audioPath: String) {
    this.evaluateJs(this.onRecordAudioResolver, audioPath)
}
