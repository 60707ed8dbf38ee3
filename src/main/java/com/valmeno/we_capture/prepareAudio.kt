/*
 * Copies the audio source through Utils.copyFileToIntStorage, using names built from the current
 * millisecond time. It then delivers the returned path on the main dispatcher.
 */
package com.valmeno.we_capture

import com.valmeno.we_capture.helper.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

suspend fun WebViewActivity.prepareAudio(audioUri:String?) {
    // If time is "42", the name is "audio_42" and the file is "42.m4a".
    val time = Date().time.toString()
    // Without a source uri an empty path is delivered
    var audioPath = ""
    if (audioUri != null) {
        audioPath=Utils.copyFileToIntStorage(this,
                audioUri,
                "audio_" + time,
                time + ".m4a")
    }
    withContext(Dispatchers.Main){
        deliverAudioPath(audioPath)
    }
}
