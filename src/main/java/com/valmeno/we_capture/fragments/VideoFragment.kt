/*
 * Binds a preview and a Recorder-backed VideoCapture to the view lifecycle and drives one
 * recording at a time through the recording field, which is set when recording starts and cleared
 * only when its Finalize event arrives. Record, pause, back and the event callback all read that
 * field, and the Start and Finalize events switch the buttons. A recording that finalizes without
 * error hands its relative path to the video preview screen. Torch and lens choices are kept in
 * fields and reapplied at each bind.
 */
package com.valmeno.we_capture.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.Navigation
import com.valmeno.we_capture.R
import com.valmeno.we_capture.databinding.FragmentVideoBinding
import com.valmeno.we_capture.utils.fitSystemWindows
import com.valmeno.we_capture.utils.onWindowInsets
import com.valmeno.we_capture.utils.setBottomMargin
import com.valmeno.we_capture.utils.setTopMargin
import java.io.File

/**
 * Records a video into outputDirectory (filesDir/camera_ng/) and opens it in PreviewVideoFragment,
 * which returns it. The path handed on is relative to filesDir, e.g. "camera_ng/<ms>.mp4".
 */
class VideoFragment : BaseFragment<FragmentVideoBinding>(R.layout.fragment_video) {

    override val binding: FragmentVideoBinding by lazy { FragmentVideoBinding.inflate(layoutInflater) }

    private var camera: Camera? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from start() until the Finalize event; stop() alone does not clear it.
     */
    private var recording: Recording? = null
    private var lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
    private var hasGrid = false
    private var isTorchOn = false
    /**
     * Local pause state, flipped at each press and reset when the recording finalizes.
     */
    private var isPaused = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustInsets()
        // Shown only once a recording has started.
        binding.btnPauseResume.visibility = View.GONE
        binding.btnRecordVideo.setOnClickListener { recordOrStop() }
        binding.btnPauseResume.setOnClickListener { pauseOrResume() }
        binding.btnSwitchCamera.setOnClickListener { toggleCamera() }
        binding.btnGrid.setOnClickListener { toggleGrid() }
        binding.btnFlash.setOnClickListener { toggleFlash() }
        binding.btnGallery.setOnClickListener {
            Navigation.findNavController(view).navigate(VideoFragmentDirections.actionVideoToPreview())
        }
    }

    override fun onPermissionGranted() {
        startCamera()
    }

    private fun adjustInsets() {
        activity?.window?.fitSystemWindows()
        binding.btnFlash.onWindowInsets { v, insets ->
            v.setTopMargin(insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        binding.btnRecordVideo.onWindowInsets { v, insets ->
            v.setBottomMargin(insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            }
            val capture = VideoCapture.withOutput(Recorder.Builder().build())
            videoCapture = capture
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(viewLifecycleOwner, lensFacing, preview, capture)
            // A new binding starts with the torch state kept in isTorchOn.
            camera?.cameraControl?.enableTorch(isTorchOn)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun recordOrStop() {
        val activeRecording = recording
        // A second press stops; the UI change and the navigation follow in the Finalize event.
        if (activeRecording != null) {
            activeRecording.stop()
            return
        }
        // Nothing happens before the first bind.
        val capture = videoCapture ?: return
        File(outputDirectory).mkdirs()
        val fileName = "${System.currentTimeMillis()}.mp4"
        // Same file name as the output file, given as a relative path for the preview screen.
        val relVideoFile = "camera_ng/$fileName"
        val options = FileOutputOptions.Builder(File(outputDirectory, fileName)).build()
        val pending = capture.output.prepareRecording(requireContext(), options)
        // Audio is requested only when RECORD_AUDIO is granted; otherwise the video is recorded
        // without sound.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED
        ) {
            pending.withAudioEnabled()
        }
        // Events come on the main executor; the lambda keeps this recording's path.
        recording = pending.start(ContextCompat.getMainExecutor(requireContext())) { event ->
            onRecordEvent(event, relVideoFile)
        }
    }

    private fun onRecordEvent(event: VideoRecordEvent, relVideoFile: String) {
        when (event) {
            is VideoRecordEvent.Start -> {
                binding.btnRecordVideo.setBackgroundResource(R.drawable.ic_pause)
                binding.btnPauseResume.visibility = View.VISIBLE
                // Gallery and lens switch are off while recording, since a lens switch runs
                // startCamera, whose unbindAll would unbind the capture in use.
                binding.btnGallery.isEnabled = false
                binding.btnSwitchCamera.isEnabled = false
            }
            is VideoRecordEvent.Finalize -> {
                // Cleared here rather than at stop, so the next press starts a new recording only
                // after this one is done.
                recording = null
                isPaused = false
                binding.btnRecordVideo.setBackgroundResource(R.drawable.ic_take_video)
                binding.btnPauseResume.visibility = View.GONE
                binding.btnGallery.isEnabled = true
                binding.btnSwitchCamera.isEnabled = true
                if (event.hasError()) {
                    Toast.makeText(requireContext(), event.cause?.message ?: "", Toast.LENGTH_LONG).show()
                } else {
                    // If the view is already gone when the recording finalizes, no navigation
                    // happens.
                    view?.let {
                        // The action is given by id, with an explicit bundle holding the path
                        // under the key relVideoFile.
                        Navigation.findNavController(it).navigate(
                            VideoFragmentDirections.actionVideoToPreviewVideo().actionId,
                            bundleOf("relVideoFile" to relVideoFile)
                        )
                    }
                }
            }
            else -> {}
        }
    }

    private fun pauseOrResume() {
        val activeRecording = recording ?: return
        // isPaused is flipped right away, not on pause or resume events, and the icon shows play
        // while paused.
        if (isPaused) activeRecording.resume() else activeRecording.pause()
        isPaused = !isPaused
        binding.btnPauseResume.setBackgroundResource(if (isPaused) R.drawable.ic_play else R.drawable.ic_pause)
    }

    private fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // The icon shows the newly chosen lens.
        binding.btnSwitchCamera.setBackgroundResource(
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) R.drawable.ic_outline_camera_rear
            else R.drawable.ic_outline_camera_front
        )
        startCamera()
    }

    private fun toggleGrid() {
        hasGrid = !hasGrid
        binding.btnGrid.setBackgroundResource(if (hasGrid) R.drawable.ic_grid_on else R.drawable.ic_grid_off)
        binding.groupGridLines.visibility = if (hasGrid) View.VISIBLE else View.GONE
    }

    private fun toggleFlash() {
        isTorchOn = !isTorchOn
        binding.btnFlash.setBackgroundResource(if (isTorchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
        // Applies to a bound camera now; otherwise startCamera applies it at the next bind.
        camera?.cameraControl?.enableTorch(isTorchOn)
    }

    /**
     * Back stops a running recording (its preview opens as after the record button); otherwise it
     * closes the screen without a video, which the caller reads as cancelled.
     */
    override fun onBackPressed() {
        // stop() returns Unit, which is not null, so finish runs only when no recording is set.
        recording?.stop() ?: requireActivity().finish()
    }
}
