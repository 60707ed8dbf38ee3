// A stand-in for the phone's video recorder, because Robolectric's MediaRecorder records nothing:
// when a recording stops, the video file that the run names (videoPath, by default the system
// property weestimate.camera.video) is written to the recorder's output file.
package com.valraria.weestimate.devices

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

@Implements(MediaRecorder::class)
class StandInMediaRecorder : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        val video = videoPath ?: return
        File(video).copyTo(File(outputPath), overwrite = true)
    }

    companion object {
        @JvmStatic
        var videoPath: String? = System.getProperty("weestimate.camera.video")
    }
}
