/*
 * Collects an estimate's photos, video and metadata fields, then sends it or saves it before
 * returning to the main screen. onCreate loads the estimate through RepairHelpers, builds one
 * CustomEditText per MetaTpl, fills them from the estimate's metadata and from a launching link,
 * and wires the buttons. Each action validates the fields with checkInputs and copies them into
 * curEst.metadata with updateEstimateByUI before saving or launching a camera, picker or scanner.
 * Results come back in onActivityResult, which often reloads curEst from HistoryX by id and
 * refreshes the UI. selectedEditText is the field that barcode and date results are written into.
 */
package com.valraria.weestimate.olddesign

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.valraria.customgallery.PhotoGalleryActivity
import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.ApexActivity
import com.valraria.weestimate.main.BarcodeScanner
import com.valraria.weestimate.main.OrderedPhotos
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.media_picker.MediaPickerActivity
import com.valraria.weestimate.olddesign.databinding.GenericphotosBinding
import com.valraria.weestimate.olddesign.helpers.GalleryHelper
import com.valraria.weestimate.olddesign.helpers.IPhotoTakeUi
import com.valraria.weestimate.olddesign.logic.RepairHelpers
import com.valraria.weestimate.olddesign.ui.CustomEditText
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * Passes itself to RepairHelpers as both the context and the IPhotoTakeUi, so the overrides at the
 * end of the class are what the helper sees.
 */
class CustomPhotosActivity : FragmentActivity(), IPhotoTakeUi {

	/**
	 * Filled once from ServerData in onCreate; editTexts is built from it in the same order, so
	 * index i of both refers to the same template.
	 */
	private var metaTpls = ArrayList<MetaTpl>()
	private var editTexts = ArrayList<CustomEditText>()

	private lateinit var bind: GenericphotosBinding
	/**
	 * Set by showDatePicker and scanBarcode just before a picker or scanner opens, and never
	 * cleared afterwards; setDateTime and the BARCODE_SCAN result write into it.
	 */
	private var selectedEditText: CustomEditText? = null

	private lateinit var curEst: UEstimate
	/**
	 * Restored from saved state and saved back, and read only by the REQUEST_CAPTURE_PHOTO result
	 * branch.
	 */
	private var curPhotoFile: String? = null

	private lateinit var mHistoryType: EstHistoryType

	private lateinit var helpers: RepairHelpers

	/**
	 * Reset to false on each onCreate; changed only through setClearPhotos and read through
	 * shouldClearPhotos.
	 */
	private var mClearPhotos = false
	/**
	 * -1 until loadEstimate or saved state provides a value; passed to deleteOriginalEstimate
	 * before upload and to saveDialog on exit.
	 */
	private var mOriginalId = -1L
	/**
	 * Acts as a one-shot flag: onResume checks it once and then clears it, so returning from a
	 * camera does not start recognition again.
	 */
	private var mNeedRecognizeReg = true
	/**
	 * Becomes true only when the activity was started with a data URI; it is forwarded to
	 * UploadViewActivity.
	 */
	private var openByBrowser = false

	private var useCustomCamera = true
	/**
	 * Chooses OrderedPhotos instead of AltCamera in captureNextPhoto; onResume re-reads the same
	 * setting into its own local.
	 */
	private var useOrderedTake = false

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		mClearPhotos = false

		helpers = RepairHelpers(this, this)

		mNeedRecognizeReg =
			SettingTool.getBoolSetting(this, "RecognizeRegistration", false)

		useCustomCamera = SettingTool.getBoolSetting(
			this, "IsCustomCamera", true
		)

		useOrderedTake = SettingTool.getBoolSetting(
			this, "IsOrderedTake", false
		)

		// A missing extra means a new estimate; a present extra of another type would fail the
		// cast with ClassCastException.
		mHistoryType = intent.getSerializableExtra("RecreateEst")
			?.let { it as EstHistoryType }
			?: EstHistoryType.NEW

		bind = GenericphotosBinding.inflate(layoutInflater)
		setContentView(bind.root)

		// mOriginalId from here is replaced a few lines below when a saved state exists.
		val (est, originalId) = helpers.loadEstimate(savedInstanceState, mHistoryType)
		curEst = est
		mOriginalId = originalId

		metaTpls = ServerData.getMetaTpls(this)

		// Tablet layout is assumed whenever the screen_type resource is not "phone".
		addCustomTextFields(!isPhoneMode)

		bind.etAccount.setText(SettingTool.getAccountCode(this))

		// Values restored here override the ones just read from settings and loadEstimate;
		// NEED_RECOGNIZE defaults to false if absent.
		if (savedInstanceState != null) {
			curPhotoFile = savedInstanceState.getString(CAMERA_KEY, null)
			mNeedRecognizeReg =
				savedInstanceState.getBoolean(NEED_RECOGNIZE, false)
			mOriginalId = savedInstanceState.getLong(ORIGINAL_ID, -1L)
		}

		// Must follow addCustomTextFields, since it fills editTexts from the estimate's metadata.
		// linkExtractor runs after it, so a link value overwrites the first field's stored value.
		adjustUiByEstimate()

		linkExtractor()
		clickHandlers()
	}

	private val isPhoneMode get() = resources.getString(R.string.screen_type) == PHONE

	public override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Fields are copied into curEst first, but only the estimate's id goes into the bundle;
		// loadEstimate receives that bundle on recreation.
		updateEstimateByUI()
		outState.putSerializable("EstId", curEst.id)
		outState.putSerializable(CAMERA_KEY, curPhotoFile)
		outState.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg)
		outState.putSerializable(ORIGINAL_ID, mOriginalId)
	}

	public override fun onResume() {

		super.onResume()

		// Registration recognition runs only for new estimates, only while the flag is set, and
		// only if checkRecognizeReg agrees.
		if (mNeedRecognizeReg) {

			if (mHistoryType == EstHistoryType.NEW) {

				if (EstimateHelpers.checkRecognizeReg(this, curEst)) {

					val isCustomMode = SettingTool.getBoolSetting(
						this, "IsCustomMode", false
					)

					val useOrderedTake = SettingTool.getBoolSetting(
						this, "IsOrderedTake", false
					)

					// Both settings true gives OrderedPhotos; if either is false,
					// RegistrationCamera opens. Both report back under REQUEST_ALT_CAPTURE_PHOTO.
					val intent =
						if (!useOrderedTake || !isCustomMode)
							RegistrationCamera.newIntent(this, curEst.id, false)
						else
							OrderedPhotos.newIntent(this, curEst.id, true)

					startActivityForResult(intent, REQUEST_ALT_CAPTURE_PHOTO)
				}
			}
		}
		// Cleared even when no camera was launched, so the check happens at most once per activity
		// instance unless saved state restores it.
		mNeedRecognizeReg = false
	}

	private fun clickHandlers() {

		bind.btnBack.setOnClickListener {
			tryFinish()
		}

		bind.btnCapturePhoto.setOnClickListener {
			if (checkInputs()) {
				helpers.photoTypeDialog()
            }
		}

		bind.btnSendPhotos.setOnClickListener {
			finishCapture()
		}

		bind.btnViewPhotos.setOnClickListener {
			startViewingPhotos()
		}

		bind.btnCaptureVideo.setOnClickListener {
			if (checkInputs())
				recordVideo()
		}
	}

	private fun recordVideo() {

		val filePath = MediaFile.createMediaPath(this, curEst, MediaType.VIDEO)

		MediaPickerActivity.captureVideo(this, filePath, REQUEST_CAPTURE_VIDEO)
	}

	/**
	 * Registered as a property so registration happens during construction, before the activity
	 * starts. The picker allows at most 50 images and returns an empty list on cancel, in which
	 * case the send buttons stay as they are.
	 */
	private val getGalleryResultNg =
		registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(50)) { uris ->

			GalleryHelper.processGalleryPhotos(
				this, curEst, uris, null
			) {
				if (uris.isNotEmpty())
					setSendBtnVisibility(true)
			}
		}

	/**
	 * Fields are written into curEst and the clear-photos check runs before the picker opens, so
	 * GalleryHelper works on the current estimate.
	 */
	override fun selectFromGallery() {

		updateEstimateByUI()

		helpers.checkClearPhotos(curEst)

		// Launch the photo picker and let the user choose only images

		getGalleryResultNg.launch(
			PickVisualMediaRequest(
				ActivityResultContracts.PickVisualMedia.ImageOnly
			)
		)
	}

	/**
	 * The estimate is saved as UNSENT before the camera starts because the camera receives only
	 * the id, and the result branch reloads by id and throws if it is missing.
	 */
	override fun startPhotoCapture() {

		try {

			updateEstimateByUI()

			helpers.checkClearPhotos(curEst)

			HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

			captureNextPhoto()

		} catch (ex: Exception) {
			ExceptionHandler.sendException(this, ex)
			GenHelpers.showErrorAlert(this, ex)
		}
	}

	/**
	 * With no media, both send and view buttons are hidden and an alert is shown instead of
	 * opening the gallery.
	 */
	private fun startViewingPhotos() {

		val estMediaFiles = curEst.mediaFiles

		if (estMediaFiles.size != 0) {

			val previewList = curEst.getPreviewList(this)

			startActivity(PhotoGalleryActivity.newIntent(this, previewList))

		} else {
			setSendBtnVisibility(false)
			GenHelpers.showErrorAlert(this, "There are no photos!\nPlease take photos and try again.")
		}
	}

	/**
	 * Both camera screens are given only the estimate id and answer under the same request code.
	 */
	private fun captureNextPhoto() {

		val intent =
			if (!useOrderedTake)
				AltCamera.newIntent(this, curEst.id)
			else
				OrderedPhotos.newIntent(this, curEst.id)

		startActivityForResult(intent, REQUEST_ALT_CAPTURE_PHOTO)
	}

	/**
	 * Each request code is checked in its own if block. Any exception is reported through
	 * ExceptionHandler and shown as a toast rather than crashing.
	 */
	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

		super.onActivityResult(requestCode, resultCode, data)

		try {
			if (requestCode == REQUEST_CAPTURE_VIDEO && resultCode == RESULT_OK) {
				val videoPath = MediaPickerActivity.extractFilePath(data)
				// A null return from addMediaFile is treated as a failed recording.
				val file = curEst.addMediaFile(this, videoPath, MediaType.VIDEO)
				if (file == null) {
					GenHelpers.showErrorAlert(this, "Video was not recorded!")
				} else {
					setSendBtnVisibility(true)
				}
			}
			if (requestCode == REQUEST_CAPTURE_PHOTO) {
				// On success the photo is added and the next capture starts immediately, producing
				// a capture loop; on cancel or failure, the buttons appear only if some media
				// already exist.
				if (resultCode == RESULT_OK && curPhotoFile != null) {
					curEst.addMediaFile(this, curPhotoFile!!)
					captureNextPhoto()
					HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
				} else {
					if (curEst.mediaFiles.size > 0) {
						setSendBtnVisibility(true)
					}
				}

			}
			if (requestCode == REQUEST_ALT_CAPTURE_PHOTO || requestCode == ORDERED_PHOTOS) {

				// The camera activities work on the stored estimate, so curEst is replaced
				// wholesale by the stored copy and the fields are refilled from its metadata.
				val estimate = HistoryX.getEstimate(this, curEst.id)
					?: throw Exception("Estimate not found: ${curEst.id}")

				curEst = estimate
				adjustUiByEstimate()

				if (curEst.mediaFiles.size > 0) {
					setSendBtnVisibility(true)
				}

				// user cancel camera
				if (resultCode == RESULT_CANCELED) {
					// The error text comes from AltCamera even when the result came from
					// OrderedPhotos.
					val errorMessage = AltCamera.getErrorMessage(data)
					GenHelpers.showErrorAlert(this, errorMessage)
				}
			}

			if (requestCode == BARCODE_SCAN && resultCode == RESULT_OK) {
				// BARCODE_REGN fields ask the scanner helper for the registration form of the
				// code.
				selectedEditText?.run {
					setText(
						BarcodeScanner.getBarcodeFromData(
							data,
							metaTpl.metaInputType == MetaTplInputType.BARCODE_REGN
						)
					)
				}
			}

			// A cancelled signature or Apex step only adds a toast; the estimate is still reloaded
			// and uploaded in both cases.
			if (requestCode == SIGNATURE || requestCode == APEX) {

				if (resultCode == RESULT_CANCELED) {

					val message = if (requestCode == SIGNATURE) {
						com.valraria.weestimate.main.R.string.signature_cancel
					} else {
						com.valraria.weestimate.main.R.string.apex_cancel
					}

					GenHelpers.showToast(this, getString(message))
				}

				val estimate = HistoryX.getEstimate(this, curEst.id)
					?: throw Exception("Estimate not found: ${curEst.id}")

				curEst = estimate
				uploadEstimate()
			}

		} catch (e: Exception) {

			ExceptionHandler.sendException(this, e)

			GenHelpers.showToast(
				this, getString(com.valraria.weestimate.main.R.string.activity_result_error)
			)
		}
	}

	/**
	 * The order matters: validate, check the network, copy fields, remember the account code, save
	 * as UNSENT, then go to ApexActivity or straight to upload. ApexActivity gets only the id, and
	 * its result reloads the saved copy.
	 */
	private fun finishCapture() {

		if (!checkInputs()) {
			return
		}

		if (!NetworkTools.isNetworkAvailable(this)) {
			GenHelpers.showAlert(
				this, getString(com.valraria.weestimate.main.R.string.missing_internet_connection)
			)
			return
		}

		updateEstimateByUI()

		SettingTool.setAccountCode(this, bind.etAccount.text.toString())

		HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

		val isApexPdf = SettingTool.getBoolSetting(this, "ApexPdf", false)

		if (isApexPdf) {
			val intent = ApexActivity.newIntent(this, curEst.id)
			startActivityForResult(intent, APEX)
		} else {
			uploadEstimate()
		}
	}

	private fun uploadEstimate() {

		// The original estimate is deleted only after the protection check passes.
		// When the check fails, the user goes back to the main screen and no upload starts.
		if (!helpers.uploadMissEstProtection(curEst)) {
			GenHelpers.showToast(this, "No Batch")
			ExceptionHandler.sendException(
				this, RuntimeException("Can't send estimate. Estimate is disappeared before send.")
			)
			finishActivity()
			return
		}

		// The original is deleted before UploadViewActivity opens; this activity itself is not
		// finished here.
		helpers.deleteOriginalEstimate(mOriginalId, mHistoryType)

		val intent = Intent(this, UploadViewActivity::class.java)
		intent.putExtra("EstId", curEst.id)
		intent.putExtra("OpenByBrowser", openByBrowser)

		startActivity(intent)
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: the account code, then each
	 * field's compulsory, email and minimum-length rules, then at least one non-empty field. With
	 * minLength 5, "abc" fails and "" passes the length rule, while a minLength of 0 turns the
	 * rule off.
	 */
	private fun checkInputs(): Boolean {

		val text = bind.etAccount.text
		if (text.isEmpty()) {
			GenHelpers.showToast(this, "Please enter Account Code")
			return false
		}
		var atLeastOneFieldFill = false
		for (edTxt in editTexts) {

			// check for compulsory fields
			if (edTxt.metaTpl.compulsory == 1 && edTxt.text.toString().isEmpty()) {
				GenHelpers.showToast(this, "Please fill '${edTxt.metaTpl.description}' field!")
				return false
			}

			// check emails
			if (edTxt.metaTpl.metaInputType == MetaTplInputType.EMAIL && edTxt.text.toString().isNotEmpty()) {
				if (!isValidEmail(edTxt.text)) {
					GenHelpers.showToast(this, "Incorrect email address!")
					return false
				}
			}

			// check the texts with min length
			if (edTxt.text.toString().isNotEmpty() && edTxt.metaTpl.minLength != 0 && edTxt.text.toString().length < edTxt.metaTpl.minLength) {
				GenHelpers.showToast(
					this, "Minimum text length should be ${edTxt.metaTpl.minLength} in '${edTxt.metaTpl.description}' field"
				)
				return false
			}

			if (edTxt.text.toString().isNotEmpty()) atLeastOneFieldFill = true
		}

		if (!atLeastOneFieldFill) {
			GenHelpers.showToast(this, "Please fill at least one field!")
			return false
		}

		return true
	}

	/**
	 * Fixed placeholder values are written for the registration and job number. Empty fields
	 * remove their key, so clearing a field also removes the old stored value.
	 */
	private fun updateEstimateByUI() {

		curEst.carRegNum = "GENERIC"
		curEst.jobNumber = "1"

		for (el in editTexts) {

			if (el.text.isEmpty()) {
				curEst.metadata.remove(el.metaTpl.name)
				continue
			}

			val fieldValue = el.text.toString()
			curEst.metadata[el.metaTpl.name] = fieldValue
		}
	}

	private fun adjustUiByEstimate() {

		// Only keys present in metadata are written; fields without a key keep whatever text they
		// already had.
		for (et in editTexts) {

			val fieldName = et.metaTpl.name
			if (curEst.metadata.containsKey(fieldName)) {
				et.setText(curEst.metadata[fieldName])
			}
		}

		// isScan can only be switched from false to true here, never back.
		intent.extras?.let {
			if (!curEst.isScan) {
				curEst.isScan = it.getBoolean("is_scan", false)
			}
		}

		// Buttons are shown when media exist but are not hidden here when the list is empty.
		if (curEst.mediaFiles.size != 0) {

			bind.btnViewPhotos.visibility = View.VISIBLE
			bind.btnSendPhotos.visibility = View.VISIBLE
		}

		val labelText = findViewById<TextView>(R.id.labelText)

		// set ui texts for scan mode
		if (curEst.isScan) {

			labelText.text = "Custom Scans"
			bind.btnCapturePhoto.text = "Scan Documents"

			if (isPhoneMode) {
				bind.btnCapturePhoto.text = "Scan"
				bind.btnSendPhotos.text = "Send Scans"
				bind.btnViewPhotos.text = "View Scans"
			}
		}
		
	}

	/**
	 * With three templates, indices 0 and 1 get NEXT and index 2 gets DONE on the keyboard.
	 */
	private fun addCustomTextFields(tabletMode: Boolean) {

		for (i in metaTpls.indices) {

			val metaTpl = metaTpls[i]
			val editText = CustomEditText(this, metaTpl, tabletMode)

			// last one should have 'Done' button for keyboard
			editText.imeOptions = if (i != metaTpls.size - 1) {
				EditorInfo.IME_ACTION_NEXT
			} else {
				EditorInfo.IME_ACTION_DONE
			}

			if (metaTpl.metaInputType == MetaTplInputType.DATE) {
				editText.setAction { showDatePicker(editText) }

			} else if (metaTpl.metaInputType == MetaTplInputType.BARCODE || metaTpl.metaInputType == MetaTplInputType.BARCODE_REGN) {
				editText.setAction {
					// The scanner opens 300 ms after the action, posted to the looper of the
					// thread that runs the action.
					val handler = Handler()
					handler.postDelayed({ scanBarcode(editText) }, 300)
				}
			}

			// Only plain BARCODE fields open the scanner on click; BARCODE_REGN uses the action
			// only.
			if (metaTpl.metaInputType == MetaTplInputType.BARCODE) {
				editText.openBarcodeByClick()
			}

			bind.linFieldContainer.addView(editText)
			editTexts.add(editText)
		}
	}

	/**
	 * Shared by every date-and-time picker; it writes to whichever field selectedEditText points
	 * to when the date is set.
	 */
	private val listener: SlideDateTimeListener = object : SlideDateTimeListener() {
		override fun onDateTimeSet(date: Date) {
			setDateTime(date)
		}
	}

	private fun showDatePicker(editText: CustomEditText) {

		this.selectedEditText = editText
		val deParams = editText.dateEditParams
		var currentTime = Date()

		// The field's current text seeds the picker when it parses with the field's own formatter;
		// a parse failure is reported and the current time is used instead.
		if (editText.text.toString().isNotEmpty()) {
			try {
				currentTime = deParams.formatter.parse(editText.text.toString()) ?: currentTime
			} catch (e: ParseException) {
				ExceptionHandler.sendException(this, e)
			}
		}

		// if need to set date only
		if (deParams.onlyDate) {

			val cal = Calendar.getInstance()
			cal.time = currentTime

			// DatePickerDialog months are zero-based like Calendar.MONTH, so they pass through
			// unchanged. myCalendar starts from now, so the hour and minute of the result are the
			// current time of day.
			DatePickerDialog(
				this,
				{ _, year, monthOfYear, dayOfMonth ->
					val myCalendar = Calendar.getInstance()
					myCalendar.set(Calendar.YEAR, year)
					myCalendar.set(Calendar.MONTH, monthOfYear)
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
					setDateTime(myCalendar.time)
				},
				cal[Calendar.YEAR],
				cal[Calendar.MONTH],
				cal[Calendar.DAY_OF_MONTH]
			).show()

		// if we also need set time
		} else {

			SlideDateTimePicker.Builder(supportFragmentManager)
				.setListener(listener)
				.setInitialDate(currentTime)
				.setIs24HourTime(true)
				.build()
				.show()
		}
	}

	private fun scanBarcode(editText: CustomEditText) {

		selectedEditText = editText
		val startInt = Intent(this, BarcodeScanner::class.java)
		startActivityForResult(startInt, BARCODE_SCAN)
		overridePendingTransition(
			com.valraria.weestimate.main.R.anim.fade_in,
			com.valraria.weestimate.main.R.anim.fade_out
		)
	}

	fun setDateTime(date: Date) {

		// The view is looked up again by dateEditParams.id instead of using selectedEditText
		// directly; if either is missing, nothing is set.
		val selEditText = selectedEditText ?: return

		val dateField = findViewById<EditText>(selEditText.dateEditParams.id) ?: return

		dateField.setText(selEditText.dateEditParams.formatter.format(date.time))
	}

	/**
	 * With "x?regn=AB12&y=1" this gives "AB12", cut at the next '&' or the end. If "regn=" is
	 * absent, no field is set.
	 */
	private fun linkExtractor() {
		val data = intent.data ?: return
		openByBrowser = true
		val strLink = data.toString()
		val regPrefix = "regn="
		val regIdx = strLink.indexOf(regPrefix).takeIf { it != -1 }?.plus(regPrefix.length) ?: return
		val regEnd = strLink.indexOf("&", regIdx)
		val regString = strLink.substring(regIdx, if (regEnd == -1) strLink.length else regEnd)
		// Only a first field of TEXT type receives the value; otherwise the link is only recorded
		// through openByBrowser.
		if (editTexts.size > 0 && editTexts[0].metaTpl.metaInputType == MetaTplInputType.TEXT) {
			editTexts[0].setText(regString)
		}
	}

	/**
	 * saveDialog is given finishActivity as its completion callback. If anything throws, the
	 * estimate is saved as UNSENT and the activity still navigates away.
	 */
	private fun tryFinish() {
		try {
			updateEstimateByUI()
			helpers.saveDialog(
				curEst, mOriginalId,
				EstimateActivityType.CUSTOM_PHOTO, mHistoryType, this::finishActivity
			)
		} catch (ex: Exception) {
			HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
			GenHelpers.showToast(this, "Error on Save")
			ExceptionHandler.sendException(this, ex)
			finishActivity()
		}
	}

	/**
	 * Navigates back with CLEAR_TOP instead of calling finish(); custom mode picks
	 * MainGenericActivity, otherwise MainRepairActivity.
	 */
	internal fun finishActivity() {

		var intent = Intent(this, MainRepairActivity::class.java)

		val isCustomMode =
			SettingTool.getBoolSetting(this, "IsCustomMode", false)

		if (isCustomMode) {
			intent = Intent(this, MainGenericActivity::class.java)
		}

		intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
		startActivity(intent)
	}

	/**
	 * Back press takes the same save-and-leave path as the back button.
	 */
	@Deprecated("Deprecated in Java")
	override fun onBackPressed() = tryFinish()

	override fun shouldClearPhotos(): Boolean = mClearPhotos

	override fun setClearPhotos(clearPhotos: Boolean) {
		mClearPhotos = clearPhotos
	}

	/**
	 * Wrapped in runOnUiThread so the call can come from any thread. INVISIBLE keeps the buttons'
	 * layout space.
	 */
	override fun setSendBtnVisibility(visible: Boolean) {
		runOnUiThread {
			bind.btnViewPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
			bind.btnSendPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
		}
	}

	companion object {

		/**
		 * Uses Android's built-in Patterns.EMAIL_ADDRESS and requires the whole text to match.
		 */
		fun isValidEmail(target: CharSequence) = Patterns.EMAIL_ADDRESS.matcher(target).matches()

		private const val PHONE = "phone"
		/**
		 * Request codes are told apart only in onActivityResult, so each one must stay distinct.
		 */
		private const val GALLERY_SELECT = 100
		private const val ORDERED_PHOTOS = 200
		private const val BARCODE_SCAN = 300
		private const val SIGNATURE = 400
		private const val APEX = 500
		private const val REQUEST_ALT_CAPTURE_PHOTO = 101
		private const val REQUEST_CAPTURE_PHOTO = 102
		private const val REQUEST_CAPTURE_VIDEO = 103
		/**
		 * Bundle keys for onSaveInstanceState and the restore in onCreate.
		 */
		private const val CAMERA_KEY = "PhotoPath"
		private const val NEED_RECOGNIZE = "com.valraria.weestimate.olddesign.need_recognize"
		private const val ORIGINAL_ID = "com.valraria.weestimate.olddesign.original_id"
	}
}
