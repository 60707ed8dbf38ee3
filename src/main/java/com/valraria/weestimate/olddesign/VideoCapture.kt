/*
 * Records video with sound from the default camera into the path passed in the "video_path" extra,
 * and returns that path to the caller. Once RECORD_AUDIO and CAMERA are granted, the TextureView
 * is hooked so the camera opens and previews when its surface exists. The first button press hands
 * the unlocked camera to a MediaRecorder and starts a thread that updates a timer label each
 * second. A second press, or Back, stops recording and finishes with RESULT_OK. Failures go
 * through onError, which reports them and finishes with RESULT_CANCELED.
 */
package com.valraria.weestimate.olddesign

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.GenHelpers

import java.util.concurrent.TimeUnit

class VideoCapture : Activity(), TextureView.SurfaceTextureListener {
    /**
     * Chooses what the record button does: false starts recording, true stops and exits.
     */
    private var isRecording = false
    private var mCamera: Camera? = null
    private var mrec: MediaRecorder? = null
    private var savePath: String? = null
    private val PERMISSIONS_REQUEST = 1
    private var textUpdateThread: Thread? = null
    /**
     * Written on the UI thread and read by the timer thread, hence volatile; once true, the loop
     * ends after its current one-second sleep.
     */
    @Volatile
    var stopTimer = false

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.video_record)

        savePath = intent.getStringExtra("video_path")
        setListeners()
        // While permissions are missing, hooking the texture waits for onRequestPermissionsResult.
        if (checkPermission())
            setTextureListener()
    }

    private fun checkPermission(): Boolean {
        val audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (audioPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED)
            return true

        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), PERMISSIONS_REQUEST)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST -> {
                // Every requested permission, RECORD_AUDIO and CAMERA, must be granted.
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                    setTextureListener()
                else {
                    // An empty result array, as well as any denial, tells the user and returns
                    // RESULT_CANCELED.
                    GenHelpers.showToast(this@VideoCapture, getString(com.valraria.weestimate.main.R.string.permission_video))
                    this.setResult(Activity.RESULT_CANCELED, null)
                    this.finish()
                }
            }
        }
    }

    private fun setTextureListener() {
        val textureView = findViewById<TextureView>(R.id.videoTextureView)
        textureView?.surfaceTextureListener = this@VideoCapture

        // The listener is not called for a surface that already exists, so the callback is invoked
        // directly; the null check there keeps the camera from being opened twice.
        if (textureView != null && textureView.isAvailable)
            onSurfaceTextureAvailable(textureView.surfaceTexture, textureView.width, textureView.height)
    }

    private fun setListeners() {
        val recordButton = findViewById<Button>(R.id.btnVideoRecord)
        recordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    if (!isRecording)
                        startRecording()
                    else
                        onExit()
                } catch (ex: Exception) {
                    onError(ex)
                }
            }
        })
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        try {
            if (mCamera == null) {
                mCamera = Camera.open()
                mCamera?.setPreviewTexture(surface)
                mCamera?.startPreview()
            }
        } catch (ex: Exception) {
            onError(ex)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture after the camera has been
     * stopped and freed.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        mCamera?.stopPreview()
        mCamera?.release()

        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
    }

    private fun startRecording() {
        mrec = MediaRecorder()
        // The camera must be unlocked before MediaRecorder can take it over through setCamera.
        mCamera?.unlock()

        mrec?.setCamera(mCamera)
        mrec?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mrec?.setAudioSource(MediaRecorder.AudioSource.MIC)
        // The profile sets format, encoders, size and bit rates, so it must come after the sources
        // and before setOutputFile, prepare and start.
        mrec?.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P))
        mrec?.setOutputFile(savePath)
        mrec?.prepare()
        mrec?.start()

        // These run only if start succeeded; an exception above leaves isRecording false and
        // reaches onError through the click handler.
        isRecording = true
        val button = findViewById<Button>(R.id.btnVideoRecord)
        button.background = resources.getDrawable(R.drawable.video_stop)

        startTimerThread()
    }

    private fun stopRecording() {
        mrec?.stop()
        mrec?.release()
        // Nulling the recorder keeps onError and onDestroy from releasing it a second time.
        mrec = null

        val button = findViewById<Button>(R.id.btnVideoRecord)
        button.background = resources.getDrawable(R.drawable.video_start)

        isRecording = false
    }

    private fun onError(ex: Exception) {
        ExceptionHandler.processException(this@VideoCapture, ex)
        mrec?.release()
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    private fun onExit() {
        // Only a stopped recording counts as success; leaving before recording gives
        // RESULT_CANCELED.
        if (isRecording){
            stopRecording()
            val resultData = Intent()
            resultData.putExtra("video_path", savePath)
            setResult(Activity.RESULT_OK, resultData)
        } else
            setResult(Activity.RESULT_CANCELED, null)

        stopTimer = true
        textUpdateThread = null
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onExit has already set stopTimer before clearing the thread, so this covers other ways
        // of being destroyed.
        if (textUpdateThread != null)
            stopTimer = true
        mrec?.release()
        mrec = null
    }

    override fun onBackPressed() {
        onExit()
    }

    private fun startTimerThread() {
        textUpdateThread = Thread(Runnable {
            // Counts whole seconds; each tick sleeps first, so the first update shows 00:01.
            var seconds = 0

            while (true) {
                try {
                    Thread.sleep(1000)

                    if (stopTimer)
                        break

                    seconds++
                    val minutes = TimeUnit.SECONDS.toMinutes(seconds.toLong())
                    val hours = TimeUnit.SECONDS.toHours(seconds.toLong())
                    // This shadows the counter with the seconds within the minute. For example, at
                    // 3725 seconds, minutes is 62, hours is 1, and seconds is 3725 - 62*60 = 5.
                    val seconds = TimeUnit.SECONDS.toSeconds(seconds.toLong()) - TimeUnit.SECONDS.toMinutes(seconds.toLong()) * 60

                    // Views may only change on the UI thread. At 3725 seconds the label reads
                    // 02:05, the minutes within the hour and the seconds.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            val tv = findViewById<TextView>(R.id.textVideoTimer)
                            tv.text = String.format("%02d:%02d", minutes - hours * 60, seconds)
                        }
                    })

                } catch (ex: Exception) {
                    // Errors inside the loop are reported on the UI thread, and the loop keeps
                    // running.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ExceptionHandler.processException(this@VideoCapture, ex)
                        }
                    })
                }
            }
        })

        textUpdateThread?.start()
    }
}
