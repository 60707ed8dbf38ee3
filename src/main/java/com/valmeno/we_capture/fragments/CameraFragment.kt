/*
 * A photo screen that binds a preview and an ImageCapture use case to the fragment's view
 * lifecycle once permission is granted, and rebinds both when the lens changes. Flash, timer, lens
 * and grid choices live in fields: flash and lens are read at each bind, the timer at each shutter
 * press. A press runs a coroutine that counts down and then saves a timestamped JPEG. The shutter
 * stays disabled from the press until a save callback, or a missing capture use case, enables it
 * again.
 */
package com.valmeno.we_capture.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.valmeno.we_capture.R
import com.valmeno.we_capture.databinding.FragmentCameraBinding
import com.valmeno.we_capture.enums.CameraTimer
import com.valmeno.we_capture.utils.fitSystemWindows
import com.valmeno.we_capture.utils.onWindowInsets
import com.valmeno.we_capture.utils.setBottomMargin
import com.valmeno.we_capture.utils.setTopMargin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

/**
 * Takes photos into outputDirectory (filesDir/camera_ng/), optionally after a 3 or 10 second
 * countdown; the gallery button opens them in PreviewFragment.
 */
class CameraFragment : BaseFragment<FragmentCameraBinding>(R.layout.fragment_camera) {

    override val binding: FragmentCameraBinding by lazy { FragmentCameraBinding.inflate(layoutInflater) }

    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    /**
     * A CameraSelector, compared with the default back camera to pick the other lens.
     */
    private var lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Kept apart from imageCapture so a capture rebuilt after a lens switch keeps the chosen mode.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    private var selectedTimer = CameraTimer.OFF
    private var hasGrid = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustInsets()
        binding.btnTakePicture.setOnClickListener { takePictureAfterTimer() }
        binding.btnGallery.setOnClickListener {
            Navigation.findNavController(view).navigate(CameraFragmentDirections.actionCameraToPreview())
        }
        binding.btnSwitchCamera.setOnClickListener { toggleCamera() }
        binding.btnGrid.setOnClickListener { toggleGrid() }
        binding.btnFlash.setOnClickListener { toggleVisibility(binding.llFlashOptions) }
        binding.btnFlashOff.setOnClickListener { selectFlash(ImageCapture.FLASH_MODE_OFF, R.drawable.ic_flash_off) }
        binding.btnFlashOn.setOnClickListener { selectFlash(ImageCapture.FLASH_MODE_ON, R.drawable.ic_flash_on) }
        binding.btnFlashAuto.setOnClickListener { selectFlash(ImageCapture.FLASH_MODE_AUTO, R.drawable.ic_flash_auto) }
        binding.btnTimer.setOnClickListener { toggleVisibility(binding.llTimerOptions) }
        binding.btnTimerOff.setOnClickListener { selectTimer(CameraTimer.OFF, R.drawable.ic_timer_off) }
        binding.btnTimer3.setOnClickListener { selectTimer(CameraTimer.S3, R.drawable.ic_timer_3) }
        binding.btnTimer10.setOnClickListener { selectTimer(CameraTimer.S10, R.drawable.ic_timer_10) }
        binding.btnExposure.setOnClickListener { toggleVisibility(binding.flExposure) }
        // The slider's float value is cut to an int index, e.g. 2.0 gives 2; before the camera is
        // bound the call is skipped.
        binding.sliderExposure.addOnChangeListener { _, value, _ ->
            camera?.cameraControl?.setExposureCompensationIndex(value.toInt())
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
        binding.btnTakePicture.onWindowInsets { v, insets ->
            v.setBottomMargin(insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main executor, so it may touch the binding and the fields that
        // the click handlers use.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            }
            val capture = ImageCapture.Builder().setFlashMode(flashMode).build()
            imageCapture = capture
            // Earlier use cases are unbound first, so a rebind after a lens switch starts with
            // nothing bound.
            cameraProvider.unbindAll()
            // Bound to viewLifecycleOwner, so the camera closes with the view rather than with the
            // fragment.
            camera = cameraProvider.bindToLifecycle(viewLifecycleOwner, lensFacing, preview, capture)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun takePictureAfterTimer() {
        // Launched in the view's lifecycle scope, so leaving the screen cancels a running
        // countdown.
        viewLifecycleOwner.lifecycleScope.launch {
            val seconds = when (selectedTimer) {
                CameraTimer.S3 -> 3
                CameraTimer.S10 -> 10
                CameraTimer.OFF -> 0
            }
            // Disabled for the countdown and the save, so further taps cannot start a second
            // capture.
            binding.btnTakePicture.isEnabled = false
            // With S3 the label shows 3, 2, 1 a second apart and the capture follows after three
            // seconds; with OFF the loop does not run and the capture starts at once.
            for (left in seconds downTo 1) {
                binding.tvCountDown.visibility = View.VISIBLE
                binding.tvCountDown.text = left.toString()
                delay(1000)
            }
            binding.tvCountDown.visibility = View.GONE
            takePicture()
        }
    }

    private fun takePicture() {
        // Before the first bind there is no capture use case: the shutter is enabled again and no
        // photo is taken.
        val capture = imageCapture ?: run {
            binding.btnTakePicture.isEnabled = true
            return
        }
        File(outputDirectory).mkdirs()
        val file = File(outputDirectory, "${System.currentTimeMillis()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        // Callbacks come on the main executor, where the shutter can be enabled again.
        capture.takePicture(options, ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    binding.btnTakePicture.isEnabled = true
                }

                override fun onError(exception: ImageCaptureException) {
                    binding.btnTakePicture.isEnabled = true
                    Toast.makeText(requireContext(), exception.message ?: "", Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun toggleVisibility(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun selectFlash(mode: Int, icon: Int) {
        flashMode = mode
        // A bound capture changes mode now; otherwise the field applies at the next bind.
        imageCapture?.flashMode = mode
        binding.btnFlash.setBackgroundResource(icon)
        binding.llFlashOptions.visibility = View.GONE
    }

    private fun selectTimer(timer: CameraTimer, icon: Int) {
        selectedTimer = timer
        binding.btnTimer.setBackgroundResource(icon)
        binding.llTimerOptions.visibility = View.GONE
    }

    private fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Rebinding builds a new ImageCapture from flashMode for the other lens.
        startCamera()
    }

    private fun toggleGrid() {
        hasGrid = !hasGrid
        binding.btnGrid.setBackgroundResource(if (hasGrid) R.drawable.ic_grid_on else R.drawable.ic_grid_off)
        binding.groupGridLines.visibility = if (hasGrid) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        // With no view, nothing is popped.
        view?.let { Navigation.findNavController(it).popBackStack() }
    }
}
