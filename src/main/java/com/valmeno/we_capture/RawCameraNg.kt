/*
 * Hosts a full-screen back-camera preview and shutter with CameraX, capturing each photo into
 * memory and handing the bytes to a subclass through callbacks. Subclasses must call
 * registerCallbacks before onResume, because onResume already invokes the rotate callback. On
 * start the activity binds a Preview and an ImageCapture once the camera permission is granted. A
 * capture unbinds the preview, takes the picture, then unbinds everything and delivers the bytes.
 * The subclass restarts the camera with startOrStopCamera(true) and re-enables keys and zoom with
 * setIfCameraIsActive(true).
 */
package com.valmeno.we_capture

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.valraria.weestimate.webview.databinding.RawCameraNgBinding
import com.valmeno.we_capture.helper.CameraToolsNg
import com.valmeno.we_capture.helper.MyOrientationListener
import com.valmeno.we_capture.helper.RawCameraNgHolder
import com.valmeno.we_capture.types.FlashTypeNg
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Activity should have overall size of screen.
 *  */
abstract class RawCameraNg : AppCompatActivity() {
	companion object {
		const val SAVED_PHOTO_PATH =
			"com.sampleowner.weestimate.main.ui.saved_photo_path"
		const val CAMERA_ERROR =
			"com.sampleowner.weestimate.main.ui.camera_error"

		/**
		 * Used both to check the current grant and to judge the result of the permission request.
		 */
		private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
	}

	/**
	 * Stays null until startCamera's provider listener runs on the main thread, so takePhoto
	 * returns early before then.
	 */
	private var imageCapture: ImageCapture? = null
	private var cameraExecutor: ExecutorService? = null
	/**
	 * Set by bindToLifecycle and read only by pinch-to-zoom.
	 */
	private var camera: Camera? = null
	private var cameraProvider: ProcessCameraProvider? = null
	private var preview: Preview? = null


	/**
	 * Enabled in onResume and disabled in onPause; its currentOrientation becomes the capture's
	 * target rotation.
	 */
	protected lateinit var orientListen: MyOrientationListener

	private val myHolder: RawCameraNgHolder = RawCameraNgHolder()

	private lateinit var scaleGestureDetector: ScaleGestureDetector

	protected lateinit var bind: RawCameraNgBinding

	/**
	 * Must be set before startCamera runs, for example in a subclass onCreate, to take effect.
	 */
	protected var use4x3Ratio: Boolean = false

	/**
	 * These lateinit callbacks throw UninitializedPropertyAccessException if invoked before
	 * registerCallbacks assigns them.
	 */
	lateinit var onPhotoIsTakenCallBack: (ByteArray) -> Unit

	lateinit var onRotateCallBack: (orientation: Int, degrees: Float) -> Unit

	lateinit var onErrorCallBack: (e: Exception) -> Unit

	lateinit var onRawCameraFinishCallBack: () -> Unit

	/* flash Mode > need update icons as well */
	private var mFlashType: FlashTypeNg = FlashTypeNg.OFF

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// requestWindowFeature has to come before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) //hide status bar
		supportActionBar?.hide() //hide top bar
		bind = RawCameraNgBinding.inflate(layoutInflater)
		setContentView(bind.root)
		myHolder.context = this
		// The listener property is initialized at construction, so it already exists when this
		// detector is built.
		scaleGestureDetector = ScaleGestureDetector(this, listener)
		initOrientationListener()
		clickHandlers()
	}

	override fun onStart() {
		super.onStart()
		if (allPermissionsGranted()) {
			// Without permission, the launcher's result handler calls startCamera instead.
			startCamera()
		} else {
			activityResultLauncher.launch(REQUIRED_PERMISSIONS)
		}
		cameraExecutor = Executors.newSingleThreadExecutor()
	}

	fun registerCallbacks(
		argOnRotate: (orientation: Int, degrees: Float) -> Unit,
		argOnPhotoIsTaken: (ByteArray) -> Unit,
		argOnError: (e: Exception) -> Unit,
		argOnRawCameraFinish: () -> Unit
	) {
		onRotateCallBack = argOnRotate
		onPhotoIsTakenCallBack = argOnPhotoIsTaken
		onErrorCallBack = argOnError
		onRawCameraFinishCallBack = argOnRawCameraFinish
	}

	//======================================================================================================================================================

	private fun clickHandlers() {
		bind.btnBack.setOnClickListener {
			onRawCameraFinishCallBack()
		}
		bind.btnCapture.setOnClickListener {
			btnCapturePhotoClick()
		}
		bind.btnFlash.setOnClickListener {
			// Cycles to the next flash type, then the holder applies it to the icon and to
			// imageCapture, which may still be null.
			mFlashType = mFlashType.next
			myHolder.changeFlashType(mFlashType, bind.btnFlash, imageCapture)
		}
		bind.btnLock.setOnClickListener {
			orientListen.hasOrientationLock = !orientListen.hasOrientationLock
			CameraToolsNg.changeRotationTypeIcon(this, orientListen.hasOrientationLock, bind.btnLock)
			// Re-lays out the buttons and notifies the subclass so the lock change shows
			// immediately.
			onRotateEvent()
		}
	}

	private fun initOrientationListener() {
		// The lambda ignores its arguments and reads the fresh values from orientListen in
		// onRotateEvent.
		orientListen = MyOrientationListener(this) { _, _ ->
			onRotateEvent()
		}
		orientListen.hasOrientationLock = false
	}

	private fun onRotateEvent() {
		myHolder.rotateBtnsByOrientation(bind, orientListen.degrees)
		onRotateCallBack(orientListen.currentOrientation, orientListen.degrees)
	}

	private fun startCamera() {
		val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
		cameraProviderFuture.addListener({
			cameraProvider = cameraProviderFuture.get()
			val aspectRatio = if (use4x3Ratio) {
				// The 4:3 target also forces the viewfinder's constraint ratio to portrait "3:4",
				// so the view matches the frames. The 16:9 target leaves the layout unchanged.
				bind.viewFinder.let { (it.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "3:4";0 }
			} else {
				1
			} //0 = 4:3, 1 = 16:9
			preview = Preview.Builder()
				.setTargetAspectRatio(aspectRatio)
				.build()
				.also {
					it.setSurfaceProvider(bind.viewFinder.surfaceProvider)
				}
			imageCapture = ImageCapture.Builder()
				.setTargetAspectRatio(aspectRatio)
				.build()

			val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
			try {
				val camProvider = cameraProvider
					?: throw Exception("Camera init failed")
				// startCamera runs again on every restart, so earlier use cases are unbound before
				// binding new ones.
				camProvider.unbindAll()
				camera = camProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
				// The touch listener is attached only after a successful bind, so zoom never
				// targets an unbound camera.
				registerPinchToZoom()

			} catch (e: Exception) {
				onErrorCallBack(e)
			}
		}, ContextCompat.getMainExecutor(this))
	}

	private fun btnCapturePhotoClick() {
		try {
			// Unbinding the preview freezes the last frame while the capture runs.
			cameraProvider?.unbind(preview)
			// Together with the next post, this hides the viewfinder from 200 ms to 350 ms, a 150
			// ms blink as shutter feedback.
			Handler(Looper.getMainLooper()).postDelayed({
				bind.viewFinder.visibility = View.INVISIBLE
			}, 200)
			Handler(Looper.getMainLooper()).postDelayed({
				bind.viewFinder.visibility = View.VISIBLE
			}, 350)
			myHolder.setMainUiEnabled(bind, false)
			// Blocks capture keys and pinch-zoom until the subclass calls
			// setIfCameraIsActive(true).
			mIsCameraActive = false
			takePhoto()

		} catch (e: Exception) {
			onErrorCallBack(e)
		}
	}

	private fun takePhoto() {
		imageCapture ?: return
		// the captured image is written into memory
		val photoOut = ByteArrayOutputStream()
		val options = ImageCapture.OutputFileOptions.Builder(photoOut).build()

		// Uses the orientation at the moment of the press, so the saved image matches how the
		// device was held.
		imageCapture!!.setTargetRotation(orientListen.currentOrientation)
		imageCapture!!.takePicture(options,
			ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
				override fun onError(ex: ImageCaptureException) {
					onErrorCallBack(ex)
				}

				// Runs on the main executor. The orientation is saved and the camera is unbound
				// before the subclass receives the bytes.
				override fun onImageSaved(output: ImageCapture.OutputFileResults) {
					orientListen.savedOrientation = orientListen.currentOrientation

					startOrStopCamera(false)

					onPhotoIsTakenCallBack(photoOut.toByteArray())
				}
			})
	}

	/**
	 * Start or stop camera, also render visibility of main buttons layout.
	 *  */
	fun startOrStopCamera(startCamera: Boolean) {
		try {
			// Restarting re-enables the UI, rebinds both use cases and re-applies the current
			// rotation. mIsCameraActive is left to setIfCameraIsActive.
			if (startCamera) {
				myHolder.setMainUiEnabled(bind, true)
				bind.mainBtnLayout.visibility = View.VISIBLE
				startCamera()
				onRotateEvent()
			} else {
				// Stopping unbinds every use case, so the preview stays frozen until a restart.
				cameraProvider?.unbindAll()
			}
		} catch (e: Exception) {
			onErrorCallBack(e)
		}
	}

	/**
	 * Starts true and is cleared on each capture.
	 */
	private var mIsCameraActive = true

	/**
	 * Sets active state of camera.
	 * If camera state is active, will handle key click events.
	 *  */
	fun setIfCameraIsActive(isCameraActive: Boolean) {
		mIsCameraActive = isCameraActive
	}

	override fun onResume() {
		super.onResume()
		orientListen.enable()
		// Restores icon and button rotation after a pause, since the listener was disabled
		// meanwhile.
		CameraToolsNg.changeRotationTypeIcon(this, orientListen.hasOrientationLock, bind.btnLock)
		myHolder.rotateBtnsByOrientation(bind, orientListen.degrees)
		onRotateCallBack(orientListen.currentOrientation, orientListen.degrees)
	}

	override fun onPause() {
		super.onPause()
		orientListen.disable()
	}

	override fun onDestroy() {
		super.onDestroy()
		cameraExecutor?.shutdown()
	}

	override fun dispatchKeyEvent(event: KeyEvent): Boolean {
		// The holder decides whether the key triggers a capture. A handled key is consumed, and
		// anything else goes to the default dispatch.
		return if (mIsCameraActive && myHolder.dispatchKeyEvent(event, { btnCapturePhotoClick() })) true
		else super.dispatchKeyEvent(event)
	}

	//======================================================================================================================================================

	private val activityResultLauncher =
		registerForActivityResult(
			ActivityResultContracts.RequestMultiplePermissions()
		) { permissions ->
			// Handle Permission granted/rejected
			var permissionGranted = true
			// Only permissions present in the result map can deny. A required permission answered
			// false shows the toast and leaves the camera unstarted.
			permissions.entries.forEach {
				if (it.key in REQUIRED_PERMISSIONS && it.value == false)
					permissionGranted = false
			}
			if (!permissionGranted) {
				Toast.makeText(
					baseContext, "Permission request denied",
					Toast.LENGTH_SHORT
				).show()
			} else {
				startCamera()
			}
		}

	private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
		ContextCompat.checkSelfPermission(
			baseContext, it
		) == PackageManager.PERMISSION_GRANTED
	}

	// --------------------- PINCH TO ZOOM ---------------------

	private val listener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
		override fun onScale(detector: ScaleGestureDetector): Boolean {
			if (!mIsCameraActive) return false
			// The new ratio is the current ratio times the gesture's scale factor, so 2.0 × 1.1
			// requests 2.2.
			val currentZoomRatio: Float = camera?.cameraInfo?.zoomState?.value?.zoomRatio ?: 0F
			val delta = detector.scaleFactor
			camera?.cameraControl?.setZoomRatio(currentZoomRatio * delta)
			return true
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private fun registerPinchToZoom() {
		// Pinch to zoom   registered on viewfinder
		bind.viewFinder.setOnTouchListener { _, motionEvent ->
			scaleGestureDetector.onTouchEvent(motionEvent)
			// Consumes every touch on the viewfinder so the scale detector sees complete gestures.
			true
		}
	}

	// --------------------- OPEN VALUES ---------------------

	protected fun addView(childView: View) {
		bind.cameraMainLayout.addView(childView)
		// Raises the added view above the camera preview and the existing controls.
		childView.bringToFront()
	}

}
