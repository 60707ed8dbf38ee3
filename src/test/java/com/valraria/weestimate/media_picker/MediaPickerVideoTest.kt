/*
 * Drives video capture end to end: a bare host activity asks MediaPickerActivity for a video, the
 * picker starts VideoCaptureActivity, and each result is handed back by hand with receiveResult so
 * every link in the chain can be checked on its own. setUp writes a 4096-byte clip and gives its
 * path to StandInMediaRecorder before any recorder is built, so a recording leaves real bytes
 * behind. The tests cover a finished recording whose path is stored in a saved estimate, a back
 * press before recording, and refused permissions.
 */
package com.valraria.weestimate.media_picker

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valraria.weestimate.devices.StandInCamcorderProfile
import com.valmeno.we_capture.SuppliedPictureCamera
import com.valraria.weestimate.devices.StandInMediaRecorder
import com.valmeno.we_capture.ReadyTextureView
import com.valraria.weestimate.main.CaptureTestKit
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.reload
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.media_picker.video_capture.VideoCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SuppliedPictureCamera::class, ReadyTextureView::class, StandInMediaRecorder::class, StandInCamcorderProfile::class])
class MediaPickerVideoTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // The length is what counts: the first test later checks the stored file for exactly 4096
        // bytes.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // Set before any recorder exists, so the recording it makes points at this clip.
        StandInMediaRecorder.videoPath = clip.path
        // setup() runs create, start and resume, so the host can start activities for a result.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Asks for a video as the estimate screens do; returns the started (invisible) picker. */
    private fun openPicker(path: String): Pair<ShadowActivity.IntentForResult, MediaPickerActivity> {
        MediaPickerActivity.captureVideo(host, path, REQUEST)
        val forPicker = shadowOf(host).nextStartedActivityForResult
        // Resolving through the package manager checks that the intent built by captureVideo
        // really reaches MediaPickerActivity, not just that some intent was started.
        assertEquals(MediaPickerActivity::class.java.name,
            app.packageManager.resolveActivity(forPicker.intent, 0)!!.activityInfo.name)
        // Built from the very intent the host sent, so the picker sees the same extras. Its setup
        // is what then starts the recorder, or asks for permissions when they are missing.
        return forPicker to Robolectric.buildActivity(MediaPickerActivity::class.java, forPicker.intent).setup().get()
    }

    private fun MediaPickerActivity.openRecorder(): Pair<ShadowActivity.IntentForResult, VideoCaptureActivity> {
        // The picker's own setup already started the recorder for a result; this reads that
        // request.
        val forVideo = shadowOf(this).nextStartedActivityForResult
        return forVideo to Robolectric.buildActivity(VideoCaptureActivity::class.java, forVideo.intent).setup().get()
    }

    @Test
    fun recordedVideoReturnsItsPathAndJoinsTheEstimate() {
        // With both permissions granted up front, the picker goes straight to the recorder. The
        // denial test leaves them out on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val est = savedEstimate()
        // Taken from the estimate so it can be compared later with the path the picker returns.
        val path = MediaFile.createMediaPath(app, est, MediaType.VIDEO)!!
        val (_, picker) = openPicker(path)
        val (forVideo, recorder) = picker.openRecorder()

        val record = recorder.requireViewById<View>(R.id.video)
        record.performClick()
        // 2.5 seconds on the looper clock must show as 00:02, so the timer shows whole seconds
        // elapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertEquals("00:02", recorder.requireViewById<TextView>(R.id.textVideoTimer).text.toString())
        // The second click on the same view stops the recording and closes the recorder.
        record.performClick()

        assertTrue(recorder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        // Robolectric does not pass results between activities, so the recorder's code and intent
        // are handed to the picker here; only then does the picker finish.
        shadowOf(picker).receiveResult(forVideo.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // What the estimate screen does with the result.
        val videoPath = MediaPickerActivity.extractFilePath(shadowOf(picker).resultIntent)
        assertEquals(path, videoPath)
        assertNotNull(est.addMediaFile(app, videoPath, MediaType.VIDEO))
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        // single() needs exactly one media file after reload. Its 4096-byte length matches the
        // clip from setUp, so the returned path leads to the recorded bytes.
        assertEquals(4096L, File(reload(est).mediaFiles.single().filePath).length())
    }

    @Test
    fun backBeforeRecordingCancels() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (_, picker) = openPicker(File(app.cacheDir, "unused.mp4").path)
        val (forVideo, recorder) = picker.openRecorder()
        @Suppress("DEPRECATION") recorder.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).resultCode)
        shadowOf(picker).receiveResult(forVideo.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        // A cancelled pick gives an empty string from extractFilePath, not null.
        assertEquals("", MediaPickerActivity.extractFilePath(shadowOf(picker).resultIntent))
    }

    @Test
    fun deniedPermissionsCloseThePickerWithCancel() {
        // No permissions are granted here, so the picker asks for them instead of starting the
        // recorder.
        val (_, picker) = openPicker(File(app.cacheDir, "unused.mp4").path)
        val request = shadowOf(picker).lastRequestedPermission
        // Answers every requested permission as denied, with the array sized to the request.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }

    private companion object {
        /**
         * The request code the host passes to captureVideo; no test reads it back.
         */
        const val REQUEST = 7
    }
}
