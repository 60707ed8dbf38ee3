package com.valmeno.we_capture

/**
 * Starts audio by delegating directly to the activity's startAudio.
 */
suspend fun WebViewActivity.startAudioOnPermission() {
    startAudio()
}
