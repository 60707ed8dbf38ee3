/*
 * Records one video with the legacy Camera API and MediaRecorder. onResume opens the camera and
 * starts the preview once the TextureView has a surface. The first press on the record button runs
 * startRecording, which hands the unlocked camera to a 480p MediaRecorder writing to savePath; a
 * second press, the back key, or a pause goes to onExit, which stops the recorder, relocks the
 * camera and finishes. A main-looper handler drives mTimerTick to show the elapsed time, and every
 * stop, error and destroy path removes it. Any exception goes through onError, which releases the
 * recorder and finishes the screen as cancelled.
 */
package com.valraria.weestimate.media_picker.video_capture

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.media_picker.R
import java.util.concurrent.TimeUnit

/**
 * Records a video to the path from EXTRA_FILE_PATH. Stopping while recording returns RESULT_OK
 * with that path under the same key; any other exit returns RESULT_CANCELED. The caller
 * (MediaPickerActivity) has checked the camera and microphone permissions.
 */
class VideoCaptureActivity : AppCompatActivity(), TextureView.SurfaceTextureListener {
    companion object {
        /**
         * One key carries both the output path from the caller and the saved path back to it.
         */
        const val EXTRA_FILE_PATH = "video_capture.EXTRA_FILE_PATH"
    }

    /**
     * True from a successful start until stopRecording or onError.
     */
    private var isRecording = false
    private var mCamera: Camera? = null
    private var mRecorder: MediaRecorder? = null
    /**
     * Passed to setOutputFile unchanged, including when the extra is missing and the value is
     * null.
     */
    private var savePath: String? = null
    private var mSeconds = 0
    /**
     * Main-looper handler, so each tick runs on the UI thread and can set the label.
     */
    private val mTimerHandler = Handler(Looper.getMainLooper())

    private lateinit var mTextureView: AutoFitTextureView
    private lateinit var mRecordButton: Button
    private lateinit var mTimerText: TextView

    // Counts whole seconds while recording and shows them as mm:ss.
    private val mTimerTick = object : Runnable {
        override fun run() {
            mSeconds++
            val minutes = TimeUnit.SECONDS.toMinutes(mSeconds.toLong())
            // For example, 75 seconds gives 1 minute and 15 seconds, shown as 01:15.
            mTimerText.text = String.format("%02d:%02d", minutes, mSeconds - minutes * 60)
            // Reschedules itself until removeCallbacks stops it.
            mTimerHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the display on while the screen is open, including during long recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_capture)

        // The !! makes a layout without these ids fail immediately in onCreate.
        mTextureView = findViewById(R.id.texture)!!
        mRecordButton = findViewById(R.id.video)!!
        mTimerText = findViewById(R.id.textVideoTimer)!!

        savePath = intent.getStringExtra(EXTRA_FILE_PATH)

        mRecordButton.setOnClickListener {
            try {
                if (!isRecording)
                    startRecording()
                else
                    onExit()
            } catch (ex: Exception) {
                // A failed start ends the screen as cancelled.
                onError(ex)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener fires only on later availability, so an already available surface is
        // started directly here.
        if (mTextureView.isAvailable)
            onSurfaceTextureAvailable(mTextureView.surfaceTexture!!, mTextureView.width, mTextureView.height)
        else
            mTextureView.surfaceTextureListener = this
    }

    override fun onPause() {
        super.onPause()
        // A recording in progress is kept and returned as a result; onExit also finishes the
        // activity.
        if (isRecording)
            onExit()
        releaseCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Final cleanup in case an earlier path left the timer or recorder behind; the safe calls
        // skip what is already null.
        mTimerHandler.removeCallbacks(mTimerTick)
        mRecorder?.release()
        releaseCamera()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        try {
            // Opens only once, so a later surface while a camera is held starts nothing new.
            if (mCamera == null) {
                mCamera = Camera.open()
                mCamera?.setDisplayOrientation(90)
                mCamera?.setPreviewTexture(surface)
                mCamera?.startPreview()
            }
        } catch (ex: Exception) {
            onError(ex)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        releaseCamera()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    private fun startRecording() {
        // Without an open camera this throws, and the click handler passes the exception to
        // onError.
        val camera = mCamera ?: throw Exception(getString(R.string.camera_error))
        mRecorder = MediaRecorder()
        // The camera must be unlocked before MediaRecorder can take it. Sources go before
        // setProfile, and prepare comes before start, or the recorder throws.
        camera.unlock()
        mRecorder?.setCamera(camera)
        mRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder?.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P))
        // The 90-degree hint matches the preview rotation, so players show the video upright.
        mRecorder?.setOrientationHint(90)
        mRecorder?.setOutputFile(savePath)
        mRecorder?.prepare()
        mRecorder?.start()

        isRecording = true
        mRecordButton.background = ContextCompat.getDrawable(this, R.drawable.video_stop)

        mSeconds = 0
        // The first tick comes after one second and shows 00:01.
        mTimerHandler.postDelayed(mTimerTick, 1000)
    }

    private fun stopRecording() {
        mTimerHandler.removeCallbacks(mTimerTick)
        // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, which
        // onExit catches.
        mRecorder?.stop()
        mRecorder?.release()
        mRecorder = null
        // Takes the camera back from MediaRecorder so this activity can use and release it.
        mCamera?.lock()

        mRecordButton.background = ContextCompat.getDrawable(this, R.drawable.video_start)
        isRecording = false
    }

    private fun releaseCamera() {
        mCamera?.stopPreview()
        mCamera?.release()
        mCamera = null
    }

    /**
     * Any failure releases the recorder and ends the screen as cancelled.
     */
    private fun onError(ex: Exception) {
        ExceptionHandler.sendException(this, ex)
        GenHelpers.showToast(this, getString(R.string.camera_error))
        mTimerHandler.removeCallbacks(mTimerTick)
        mRecorder?.release()
        mRecorder = null
        isRecording = false
        // Result and finish follow so the caller never receives a path to a failed recording.
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    private fun onExit() {
        if (isRecording) {
            try {
                // A stop failure is handled by onError, which reports cancellation and returns
                // before an OK result is set.
                stopRecording()
            } catch (ex: RuntimeException) {
                onError(ex)
                return
            }
            val resultData = Intent()
            resultData.putExtra(EXTRA_FILE_PATH, savePath)
            setResult(Activity.RESULT_OK, resultData)
        } else
            setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back while recording saves the video and returns it, as the stop button does.
        onExit()
    }
}
