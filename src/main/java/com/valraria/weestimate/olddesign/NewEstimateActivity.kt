/*
 * Runs the screen where a new estimate is made: the vehicle registration, message, customer
 * details and upload flags are typed in, photos and video are attached, and the estimate is handed
 * to upload. The UI and the current UEstimate are kept in step in two directions:
 * updateEstimateByUI copies the UI into the estimate, and adjustUiByEstimate copies the estimate
 * back into the UI. The estimate is saved to HistoryX as UNSENT before the camera and send steps,
 * and reloaded from HistoryX after the alternate-camera and signature results. Camera, video,
 * barcode and parts-upload results come back through onActivityResult, keyed by request code.
 * Gallery picks come back through a registered result launcher.
 */
package com.valraria.weestimate.olddesign

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.valraria.customgallery.PhotoGalleryActivity
import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.BarcodeScanner
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.Country
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.media_picker.MediaPickerActivity
import com.valraria.weestimate.olddesign.databinding.NewestimateBinding
import com.valraria.weestimate.olddesign.helpers.GalleryHelper
import com.valraria.weestimate.olddesign.helpers.IPhotoTakeUi
import com.valraria.weestimate.olddesign.logic.RepairHelpers
import com.valraria.weestimate.olddesign.ui.CustomEditText
import com.valraria.weestimate.olddesign.ui.MessageFieldProps

/**
 * Implements IPhotoTakeUi through the members marked override near the end: gallery selection,
 * photo capture, the clear-photos flag and send-button visibility. RepairHelpers is built with
 * this activity.
 */
class NewEstimateActivity : AppCompatActivity(), IPhotoTakeUi {
    private lateinit var helpers: RepairHelpers
    private lateinit var bind: NewestimateBinding

    /**
     * Read and written only through shouldClearPhotos and setClearPhotos. Reset to false on every
     * onCreate.
     */
    private var mClearPhotos = false

    /**
     * Starts as the layout's view, but setParamsByCountry may swap it for a CustomEditText. Code
     * must therefore read the registration through this field rather than through the binding.
     */
    private lateinit var etVehicle: EditText

    /**
     * Path that an OK REQUEST_CAPTURE_PHOTO result adds to the estimate. Kept across recreation
     * under the "PhotoPath" bundle key.
     */
    private var curPhotoFile: String? = null
    private lateinit var curEst: UEstimate

    /**
     * Bundle key that carries mNeedRecognizeReg across recreation.
     */
    private val NEED_RECOGNIZE = "com.valraria.weestimate.olddesign.need_recognize"
    private var fieldProps = MessageFieldProps()

    /**
     * One-shot flag. onResume acts on it and then always clears it, so the registration camera is
     * offered at most once per setting of the flag.
     */
    private var mNeedRecognizeReg = true

    /**
     * Request codes for startActivityForResult. onActivityResult branches on them.
     */
    companion object {
        private const val GALLERY_SELECT = 100
        private const val REQUEST_CAPTURE_VIDEO = 101
        private const val REQUEST_CAPTURE_PHOTO = 102
        private const val REQUEST_ALT_CAPTURE_PHOTO = 103
        private const val REQUEST_BARCODE_SCAN = 104
        private const val REQUEST_UPLOAD_PARTS = 105
        private const val REQUEST_SIGNATURE = 106
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. One pick returns at most 50 images. GalleryHelper attaches them to curEst, and
     * the send buttons are shown only when at least one URI came back.
     */
    private val getGalleryResultNg: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(50)
        ) { uriList ->
            GalleryHelper.processGalleryPhotos(this, curEst, uriList, null) {
                if (uriList.isNotEmpty()) {
                    setSendBtnVisibility(true)
                }
            }
        }

    /**
     * Order matters here. The binding must exist before etVehicle is looked up, and etVehicle must
     * be looked up before setParamsByCountry can replace it. curEst is lateinit, so it must be
     * loaded before adjustUiByEstimate reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mClearPhotos = false

        helpers = RepairHelpers(this, this)

        bind = NewestimateBinding.inflate(layoutInflater)
        setContentView(bind.root)

        etVehicle = findViewById(R.id.etVehicle)

        // INVISIBLE hides the upload options outside New Zealand but keeps their space in the
        // layout.
        if (SettingTool.getCountry(this) != Country.NEW_ZEALAND) {
            bind.uploadLayout.visibility = View.INVISIBLE
        }
        setParamsByCountry(false)

        mNeedRecognizeReg = SettingTool.getBoolSetting(this, "RecognizeRegistration", false)

        fieldProps.setMessageFieldProps(bind.etMessage)
        // The second value of the pair returned by loadEstimate is ignored.
        val (e, _) = helpers.loadEstimate(savedInstanceState, EstHistoryType.NEW)
        curEst = e


            // A restored bundle overrides the setting read above. A missing key restores false, so
            // recognition does not run again after recreation unless it was still pending.
            if (savedInstanceState != null) {
                curPhotoFile = savedInstanceState.getString("PhotoPath", null)
                mNeedRecognizeReg = savedInstanceState.getBoolean(NEED_RECOGNIZE, false)
            }

            supportActionBar?.hide()
            // Fills the fields from the loaded estimate before the handlers are attached.
            adjustUiByEstimate()
            clickHandlers()

    }

    /**
     * The UI is copied into curEst first, but only the estimate id goes into the bundle, not the
     * estimate itself.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        updateEstimateByUI()
        outState.putSerializable("EstId", curEst.id)
        outState.putSerializable("PhotoPath", curPhotoFile)
        outState.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg)
    }

    /**
     * Runs after onCreate and on every return to the screen. The flag is cleared whether or not
     * the camera was launched. The result arrives as REQUEST_ALT_CAPTURE_PHOTO, so the estimate is
     * reloaded from HistoryX afterwards.
     */
    override fun onResume() {
        super.onResume()
        if (mNeedRecognizeReg) {
            if (EstimateHelpers.checkRecognizeReg(this, curEst)) {
                val intent = RegistrationCamera.newIntent(this, curEst.id, true)
                startActivityForResult(intent, REQUEST_ALT_CAPTURE_PHOTO)
            }
        }
        mNeedRecognizeReg = false
    }

    /**
     * The file path is derived from the estimate and MediaType.VIDEO. The recording comes back
     * under REQUEST_CAPTURE_VIDEO.
     */
    private fun recordVideo() {
        val videoRecordName = MediaFile.createMediaPath(this, curEst, MediaType.VIDEO)
        MediaPickerActivity.captureVideo(this, videoRecordName, REQUEST_CAPTURE_VIDEO)
    }

    private fun clickHandlers() {
        bind.btnBack.setOnClickListener { tryFinish() }

        bind.btnCapturePhoto.setOnClickListener { helpers.photoTypeDialog() }

        bind.btnSendPhotos.setOnClickListener { finishCapture() }

        bind.btnViewPhotos.setOnClickListener { startViewingPhotos() }

        // Video is recorded only once a registration has been entered. Photo capture goes through
        // the helpers' dialog without this check.
        bind.btnCaptureVideo.setOnClickListener { if (checkInputs()) recordVideo() }

    }

    /**
     * Copies the UI into the estimate and runs the clear-photos check before the picker opens, so
     * the picked images join the current estimate.
     */
    override fun selectFromGallery() {
        updateEstimateByUI()
        helpers.checkClearPhotos(curEst)
        getGalleryResultNg.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    /**
     * With no media, the send and view buttons are hidden as well as the error being shown.
     */
    private fun startViewingPhotos() {
        if (curEst.mediaFiles.size != 0) {
            startActivity(PhotoGalleryActivity.newIntent(this, curEst.getPreviewList(this)))
        } else {
            setSendBtnVisibility(false)
            GenHelpers.showErrorAlert(this, "There are no photos!\nPlease take photos and try again.")
        }
    }

    /**
     * Saved as UNSENT before AltCamera opens. AltCamera receives only the estimate id, and the
     * REQUEST_ALT_CAPTURE_PHOTO branch reloads by that id. Any failure is reported and shown, and
     * the camera does not open.
     */
    override fun startPhotoCapture() {
        try {
            updateEstimateByUI()
            helpers.checkClearPhotos(curEst)
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            captureNextPhoto()
        } catch (exception: Exception) {
            ExceptionHandler.sendException(this, exception)
            GenHelpers.showErrorAlert(this, exception)
        }
    }

    private fun captureNextPhoto() {
        val intent = Intent(this, AltCamera::class.java)
        intent.putExtra("com.valraria.weestimate.main.ui.est_id", curEst.id)
        startActivityForResult(intent, REQUEST_ALT_CAPTURE_PHOTO)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            when (requestCode) {
                REQUEST_CAPTURE_VIDEO -> {
                    if (resultCode == RESULT_OK) {
                        val filePath = MediaPickerActivity.extractFilePath(data)
                        val mediaFile = curEst.addMediaFile(this, filePath, MediaType.VIDEO)
                        if (mediaFile == null) {
                            val error = "Video was not recorded!"
                            GenHelpers.showErrorAlert(this, error)
                        } else {
                            setSendBtnVisibility(true)
                        }
                    }
                }
                REQUEST_CAPTURE_PHOTO -> {
                    // Forms a loop: each OK result adds the photo, saves, and opens the camera
                    // again. A cancel or a missing path ends the loop, and the buttons are shown
                    // if any media exists.
                    if (resultCode == RESULT_OK && curPhotoFile!=null) {
                        curEst.addMediaFile(this, curPhotoFile!!)
                        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
                        captureNextPhoto()
                    } else {
                        if (curEst.mediaFiles.size > 0) {
                            setSendBtnVisibility(true)
                        }
                    }
                }
                REQUEST_ALT_CAPTURE_PHOTO -> {
                    // The camera activity worked on the stored copy, so the in-memory estimate is
                    // replaced with it. If it has vanished, the exception goes to the catch below.
                    val ue = HistoryX.getEstimate(this, curEst.id)
                    if(ue!=null) {
                        curEst = ue
                    } else {
                        throw Exception("Estimate not found: ${curEst.id}")
                    }
                    adjustUiByEstimate()
                    if (curEst.mediaFiles.size > 0) {
                        setSendBtnVisibility(true)
                    }
                    // A cancel here means a camera error, and its message is read from the result
                    // data.
                    if(resultCode == RESULT_CANCELED) {
                        val message = AltCamera.getErrorMessage(data)
                        GenHelpers.showErrorAlert(this, message, "Camera Error")
                    }
                }
                REQUEST_BARCODE_SCAN -> {
                    if (resultCode == RESULT_OK) {
                        // The scanned code replaces whatever was typed in the registration field.
                        etVehicle.setText(BarcodeScanner.getBarcodeFromData(data, true))
                    }
                }
                REQUEST_UPLOAD_PARTS -> {
                    // OK continues to the signature step. ERROR shows the returned message, or a
                    // fallback text when there is none. Any other result code is ignored.
                    when (resultCode) {
                        RESULT_OK -> {
                            checkSignature()
                        }
                        // parts upload reported an error
                        PtPartsUploadActivity.ERROR -> {
                            var error = data?.getStringExtra("error") ?: "private error!"
                            GenHelpers.showErrorAlert(this, error)
                        }
                    }
                }
                // A cancelled signature only shows a toast. The estimate is still reloaded and
                // uploaded either way.
                REQUEST_SIGNATURE -> {
                    if (resultCode == RESULT_CANCELED) {
                        GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.signature_cancel))
                    }
                    val ue = HistoryX.getEstimate(this, curEst.id)
                    if(ue!=null) {
                        curEst = ue
                    } else {
                        throw Exception("Estimate not found: ${curEst.id}")
                    }

                    uploadEstimate()
                }
            }
        } catch (exception: Exception) {
            ExceptionHandler.sendException(this, exception)
            GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.activity_result_error))
        }
    }

    /**
     * Applies only in New Zealand, and only when "RegistrationBarcode" is set, which defaults to
     * true. The plain field is then replaced with an all-caps barcode field whose action opens the
     * scanner.
     */
    private fun setParamsByCountry(tabletMode: Boolean) {
        if (SettingTool.getCountry(this) == Country.NEW_ZEALAND) {
            if (SettingTool.getBoolSetting(this, "RegistrationBarcode", true)) {
                val metaTpl = MetaTpl()
                metaTpl.description = "Vehicle Registration"
                metaTpl.metaInputType = MetaTplInputType.BARCODE
                metaTpl.capStyle = "all_cap"
                val customEditText = CustomEditText(this, metaTpl, tabletMode)
                    customEditText.setAction {
                        // The scanner opens 300 ms after the action rather than at once.
                        Handler().postDelayed({ scanBarcode() }, 300)
                    }
                // The replacement reuses the old view's constraint layout params and, below, its
                // id, so it sits in the same place and keeps the same id.
                customEditText.layoutParams = etVehicle.layoutParams as ConstraintLayout.LayoutParams
                Helpers.replaceView(this.etVehicle, customEditText)
                // Repointing the field makes every later read and write use the new view.
                etVehicle = customEditText
                etVehicle.id = R.id.etVehicle
            }
        }
    }

    private fun scanBarcode() {
        // Switches the field to capital-letter text input before the scanner opens. The result
        // returns under REQUEST_BARCODE_SCAN.
        etVehicle.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        val intent = Intent(this, BarcodeScanner::class.java)
        startActivityForResult(intent, REQUEST_BARCODE_SCAN)
        overridePendingTransition(com.valraria.weestimate.main.R.anim.fade_in, com.valraria.weestimate.main.R.anim.fade_out)
    }

    /**
     * Needs a registration and a network connection. The estimate is saved as UNSENT first. If the
     * parts-upload box is checked, PtPartsUploadActivity runs first and its OK result continues to
     * checkSignature; otherwise checkSignature runs straight away.
     */
    private fun finishCapture() {
        if (!checkInputs()) return
        if (!NetworkTools.isNetworkAvailable(this)) {
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.missing_internet_connection))
            return
        }

        updateEstimateByUI()
        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

        if (bind.checkUploadPTRequest.isChecked) {
            val intent = Intent(this, PtPartsUploadActivity::class.java)
            intent.putExtra("RegistrationNumber", etVehicle.text.toString())
            intent.putExtra("ClaimNumber", bind.etClaim.text.toString())
            intent.putExtra("CustomerName", curEst.metadata["customer_name_const"])
            startActivityForResult(intent, REQUEST_UPLOAD_PARTS)
        } else {
            checkSignature()
        }
    }

    /**
     * Goes straight to upload. No signature activity is launched from here.
     */
    private fun checkSignature() {
            uploadEstimate()
    }

    /**
     * UploadViewActivity receives only the estimate id, so the estimate must already be saved.
     * finishCapture saves it before reaching this point.
     */
    private fun uploadEstimate() {
        val intent = Intent(this, UploadViewActivity::class.java)
        intent.putExtra("EstId", curEst.id)
        startActivity(intent)
    }

    /**
     * Only an empty registration is rejected. A registration of spaces passes.
     */
    private fun checkInputs(): Boolean {
        if (etVehicle.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Vehicle Registration Number")
            return false
        }

        return true
    }

    /**
     * finishActivity is passed as the dialog's continuation. If anything throws, the estimate is
     * saved as UNSENT and the screen is left anyway.
     */
    private fun tryFinish() {
        try {
            updateEstimateByUI()
            helpers.saveDialog(curEst, -1, EstimateActivityType.NEW_ESTIMATE, EstHistoryType.NEW, ::finishActivity)
        } catch (exception: Exception) {
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            GenHelpers.showToast(this, "Error on save")
            ExceptionHandler.sendException(this, exception)
            finishActivity()
        }
    }

    /**
     * Chooses the generic main screen in custom mode and the repair main screen otherwise.
     * CLEAR_TOP removes the activities above an existing instance of that screen.
     */
    private fun finishActivity() {
        var intent = Intent(this, MainRepairActivity::class.java)
        if(SettingTool.getBoolSetting(this, "IsCustomMode", false)) {
            intent = Intent(this, MainGenericActivity::class.java)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onBackPressed() {
        tryFinish()
    }

    /**
     * The job number is always overwritten with "000".
     */
    private fun updateEstimateByUI() {
        curEst.carRegNum = etVehicle.text.toString()
        curEst.jobNumber = "000"
        curEst.estMessage = bind.etMessage.text.toString()
        curEst.isPartsTraderUpload = bind.checkUploadPartsTrader.isChecked
        curEst.isOrmUpload = bind.checkUploadORM.isChecked
        // A cleared field removes its earlier metadata value. The email is never shown again, so
        // an empty email field keeps the stored one.
        if (bind.etName.length() > 0) {
            curEst.metadata["customer_name_const"] = bind.etName.text.toString()
        } else curEst.metadata.remove("customer_name_const")
        if (bind.etAddress.length() > 0) {
            curEst.metadata["address_const"] = bind.etAddress.text.toString()
        } else curEst.metadata.remove("address_const")
        if (bind.etPhone.length() > 0) {
            curEst.metadata["phone_number_const"] = bind.etPhone.text.toString()
        } else curEst.metadata.remove("phone_number_const")
        if (bind.etClaim.length() > 0) {
            curEst.metadata["claim_number_const"] = bind.etClaim.text.toString()
        } else curEst.metadata.remove("claim_number_const")

        if (bind.etEmail.length() > 0) {
            curEst.metadata["email_address_const"] = bind.etEmail.text.toString()
        }

        // An empty "CreatedBy" setting leaves any stored value in place rather than removing it.
        val createdBy = SettingTool.getSetting(this, "CreatedBy")
        if (createdBy.isNotEmpty()) {
            curEst.metadata["created_by_const"] = createdBy
        }
    }

    /**
     * Metadata fields are filled only when their key exists, so a missing key leaves the field's
     * current text. The view and send buttons are only ever made visible here, never hidden.
     */
    private fun adjustUiByEstimate() {
        etVehicle.setText(curEst.carRegNum)
        bind.etMessage.setText(curEst.estMessage)
        bind.checkUploadPartsTrader.isChecked = curEst.isPartsTraderUpload
        bind.checkUploadORM.isChecked = curEst.isOrmUpload
        if (curEst.metadata.containsKey("customer_name_const")) bind.etName.setText(curEst.metadata["customer_name_const"])
        if (curEst.metadata.containsKey("address_const")) bind.etAddress.setText(curEst.metadata["address_const"])
        if (curEst.metadata.containsKey("phone_number_const")) bind.etPhone.setText(curEst.metadata["phone_number_const"])
        if (curEst.metadata.containsKey("claim_number_const")) bind.etClaim.setText(curEst.metadata["claim_number_const"])
        if (curEst.mediaFiles.size != 0) {
            bind.btnViewPhotos.visibility = View.VISIBLE
            bind.btnSendPhotos.visibility = View.VISIBLE
        }
    }

    override fun shouldClearPhotos(): Boolean {
        return mClearPhotos
    }

    override fun setClearPhotos(clearPhotos: Boolean) {
        mClearPhotos = clearPhotos
    }

    /**
     * Posts the change to the UI thread, so it can be called from callbacks that are not on it,
     * such as the gallery helper's completion.
     */
    override fun setSendBtnVisibility(visible: Boolean) {
        runOnUiThread {
            bind.btnViewPhotos.visibility = if(visible) View.VISIBLE else View.INVISIBLE
            bind.btnSendPhotos.visibility = if(visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
