/*
 * Shows the older-design screen for starting a new vehicle estimate: entering registration,
 * customer and claim details, then taking photos or video, picking gallery photos and sending the
 * estimate for upload. The UEstimate in curEst is the shared state; updateEstimateByUI copies the
 * form into it and adjustUiByEstimate copies it back, and most actions save it through HistoryX as
 * UNSENT before launching another activity. Results come back through onActivityResult, keyed by
 * the request-code fields, and some paths reload the estimate from HistoryX by id. A broadcast
 * receiver, active only between onResume and onPause, merges recognition results into the estimate
 * and refreshes the form.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout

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
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.olddesign.helpers.IPhotoTakeUi
import com.valraria.weestimate.olddesign.logic.RepairHelpers
import com.valraria.weestimate.olddesign.ui.ActionEditText
import com.valraria.weestimate.olddesign.ui.CustomEditText
import com.valraria.weestimate.olddesign.ui.MessageFieldProps
import com.tangxiaolv.telegramgallery.GalleryActivity
import com.tangxiaolv.telegramgallery.GalleryConfig

import java.io.File

class NewEstimate : Activity(), IPhotoTakeUi {
    private lateinit var curEst : UEstimate
    private lateinit var helpers : RepairHelpers
    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart only by these
     * values, so each must stay distinct. SIGNATURE is handled there but is not started by any
     * code in this class.
     */
    private val GALLERY_VIEW = 200
    private val CAPTURE_VIDEO = 100
    private val UPLOAD_PARTS = 400
    private val CAPTURE_PHOTO = 500
    private val ALT_CAPTURE_PHOTO = 600
    private val BARCODE_SCAN = 700
    private val SIGNATURE = 800
    /**
     * Bundle key for mNeedRecognizeReg, so a recreated activity keeps the already-cleared flag
     * instead of re-reading the setting.
     */
    private val NEED_RECOGNIZE = "com.sampleco.weestimate.olddesign.need_recognize"
    /**
     * Path passed to the external camera as its output file. It is kept in the saved state so the
     * CAPTURE_PHOTO result can still find the file if the activity is recreated while the camera
     * is open.
     */
    private var curPhotoFile : String? = null
    /**
     * Starts as the layout's EditText but may be swapped for a CustomEditText by
     * setParamsByCountry, so it is a var.
     */
    private lateinit var etVehicle : EditText
    private val fieldProps = MessageFieldProps()
    /**
     * Exposed to RepairHelpers through shouldClearPhotos and setClearPhotos, and reset to false on
     * every onCreate.
     */
    private var mClearPhotos = false
    private var mNeedRecognizeReg = true

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mClearPhotos = false
        helpers = RepairHelpers(this, this)

        // Pick the layout for the device's screen type
        val isTablet : Boolean
        if (resources.getString(R.string.screen_type) == "phone") {
            isTablet = false
            setContentView(R.layout.newestimate)
        } else {
            isTablet = true
            setContentView(R.layout.newestimate_tablet)
        }

        etVehicle = findViewById(R.id.etVehicle)

        // INVISIBLE hides the upload options outside New Zealand but keeps their space in the
        // layout.
        if (SettingTool.getCountry(this) != Country.NEW_ZEALAND) {
            val uploadLayout : LinearLayout = findViewById(R.id.uploadLayout)
            uploadLayout.visibility = View.INVISIBLE
        }

        // Make Registration number edit text field a scanning barcode field by settings and by country.
        setParamsByCountry(isTablet)

        // Read the "RecognizeRegistration" setting.
        mNeedRecognizeReg = SettingTool.getBoolSetting(this, "RecognizeRegistration", false)

        val etMessage : ActionEditText = findViewById(R.id.etMessage)
        fieldProps.setMessageFieldProps(etMessage)

        // The bundle may hold the "EstId" written by onSaveInstanceState; only the estimate (first
        // component) of the result is used here.
        val parts = helpers.loadEstimate(savedInstanceState, EstHistoryType.NEW)
        curEst = parts.component1()

        // The restored flag overrides the setting read above, so the registration camera is not
        // relaunched after recreation once onResume has cleared it.
        if (savedInstanceState != null) {
            curPhotoFile = savedInstanceState.getString("PhotoPath", null)
            mNeedRecognizeReg = savedInstanceState.getBoolean(NEED_RECOGNIZE, false)
        }

        adjustUiByEstimate()

        clickHandlers()
    }

    public override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Every state save also persists the form as an UNSENT estimate, so typed data survives
        // even if the activity is never restored.
        updateEstimateByUI()
        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
        outState?.putSerializable("EstId", curEst.id)
        outState?.putSerializable("PhotoPath", curPhotoFile)
        outState?.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared whether or not the camera starts, so recognition is offered at most
        // once per estimate screen. For example, with the setting true, the first onResume may
        // launch RegistrationCamera, and later resumes see false.
        if (mNeedRecognizeReg && EstimateHelpers.checkRecognizeReg(this, curEst))
            // This reuses ALT_CAPTURE_PHOTO, so its result goes through the same
            // reload-and-refresh path as the custom camera.
            startActivityForResult(RegistrationCamera.newIntent(this, curEst.id, true), ALT_CAPTURE_PHOTO)
        mNeedRecognizeReg = false
        // The receiver is registered here and unregistered in onPause; the two calls must stay
        // paired, or onPause would unregister a receiver that was never registered.
        registerReceiver(mReceiver, IntentFilter("com.sampleco.weestimate.RECOGNITION_NUMBER"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mReceiver)
    }

    private fun recordVideo() {
        // The video is written to a path created for this estimate, and the same path is expected
        // back in the result's "video_path" extra.
        val videoPath = MediaFile.createMediaPath(this, curEst, MediaType.VIDEO)
        val videoIntent = Intent(this, VideoCapture::class.java)
        videoIntent.putExtra("video_path", videoPath)
        startActivityForResult(videoIntent, CAPTURE_VIDEO)
    }

    private fun clickHandlers() {
        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack.setOnClickListener {
            tryFinish()
        }

        val btnCapturePhoto = findViewById<Button>(R.id.btnCapturePhoto)
        btnCapturePhoto.setOnClickListener {
            helpers.photoTypeDialog()
        }

        val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
        btnSendPhotos.setOnClickListener {
            finishCapture()
        }

        val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
        btnViewPhotos.setOnClickListener {
            startViewingPhotos()
        }

        val btnCaptureVideo = findViewById<Button>(R.id.btnCaptureVideo)
        btnCaptureVideo.setOnClickListener {
            // Video needs a registration number first; photo capture goes through
            // helpers.photoTypeDialog without this check.
            if (checkInputs()) recordVideo()
        }
    }

    override fun selectFromGallery() {
        // The form is saved into curEst first so that checkClearPhotos and the later result see
        // current values.
        updateEstimateByUI()

        helpers.checkClearPhotos(curEst)

        // Multi-select with at most 50 photos; the chosen paths come back under "PHOTOS" with
        // request code GALLERY_VIEW.
        val config = GalleryConfig.Build()
                .limitPickPhoto(50)
                .singlePhoto(false)
                .build()
        GalleryActivity.openActivity(this, GALLERY_VIEW, config)
    }

    private fun startViewingPhotos(){
        if (curEst.mediaFiles.size != 0) {
            startActivity(PhotoGalleryActivity.newIntent(this, curEst.getPreviewList(this)))
        } else {
            // With no media, this hides both the View and Send buttons before the alert, undoing
            // any earlier setSendBtnVisibility(true).
            setSendBtnVisibility(false)
            GenHelpers.showErrorAlert(this, "There are no photos!\nPlease take photos and try again.")
        }
    }

    override fun startPhotoCapture() {
        try {
            updateEstimateByUI()

            helpers.checkClearPhotos(curEst)

            // The estimate is saved before capture because the custom camera receives only the
            // estimate id, and the result handler reloads it from HistoryX.
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

            captureNextPhoto()
        } catch (ex : Exception) {
            ExceptionHandler.processException(this, ex)
            GenHelpers.showErrorAlert(this, ex)
        }
    }

    private fun captureNextPhoto() {
        // The custom camera is the default when the setting is absent; otherwise the system camera
        // app is used with a FileProvider URI.
        if (SettingTool.getBoolSetting(this, "IsCustomCamera", true)) {
            val intent = Intent(this, AltCamera::class.java)
            intent.putExtra("com.sampleco.weestimate.main.ui.est_id", curEst.id)
            startActivityForResult(intent, ALT_CAPTURE_PHOTO)
            overridePendingTransition(R.anim.up_in, R.anim.up_out)
        } else {
            // createMediaPath may return null, which leads to the folder-creation alert below.
            curPhotoFile = MediaFile.createMediaPath(this, curEst)
            val path = curPhotoFile
            if (path != null) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        this, "com.sampleco.weestimate.main.fileprovider", File(path)))
                try {
                    // A SecurityException here is logged as a warning and shown as a
                    // camera-permission message instead of leaving the screen.
                    startActivityForResult(intent, CAPTURE_PHOTO)
                } catch (sex : SecurityException) {
                    ExceptionHandler.processException(this, sex, LogLevel.Warning)
                    GenHelpers.showAlert(this, getString(R.string.default_camera_permission_error))
                }
            } else {
                GenHelpers.showErrorAlert(this, getString(R.string.cannot_create_folder))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            var photo: String?
            if (requestCode == CAPTURE_VIDEO) {
                if (resultCode == RESULT_OK) {
                    // Get the Video from the data
                    photo = data?.getStringExtra("video_path") ?: ""
                    val mfile = curEst.addMediaFile(
                            this, photo, MediaType.VIDEO)
                    if (mfile == null) {
                        GenHelpers.showErrorAlert(this, "Video was not recorded!")
                    }
                }
            } else if (requestCode == CAPTURE_PHOTO) {
                // On success the photo is added, the estimate saved, and the next capture starts
                // at once, so system-camera capture loops until the user cancels. A cancel then
                // shows the send buttons if any media exists.
                if (resultCode == Activity.RESULT_OK && curPhotoFile != null) {
                    curEst.addMediaFile(this, curPhotoFile!!)
                    HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
                    captureNextPhoto()
                } else if (curEst.mediaFiles.size > 0) {
                    setSendBtnVisibility(true)
                }
            } else if (requestCode == ALT_CAPTURE_PHOTO) {
                // The estimate is reloaded by id instead of using the in-memory copy. A missing
                // estimate throws, and the catch below turns that into a toast.
                curEst = HistoryX.getEstimate(this, curEst.id)
                        ?: throw Exception("Estimate not found: ${curEst.id}")

                adjustUiByEstimate()
                if (curEst.mediaFiles.size > 0) {
                    setSendBtnVisibility(true)
                }
                // A cancel from the camera still keeps any photos already stored, because the
                // reload and the button update run first.
                if (resultCode == Activity.RESULT_CANCELED) {
                    val msg = AltCamera.getErrorMessage(data)
                    GenHelpers.showErrorAlert(this, msg, "Camera Error")
                }
            } else if (requestCode == GALLERY_VIEW) {
                if (resultCode == RESULT_OK) {
                    // A missing extra becomes an empty list, so registerGalleryPhotos still runs
                    // with no photos.
                    val photos = data?.getSerializableExtra("PHOTOS") as List<String>? ?: ArrayList<String>()
                    EstimateHelpers.registerGalleryPhotos(this, curEst, photos)
                    if (curEst.mediaFiles.size > 0) setSendBtnVisibility(true)
                }
            } else if (requestCode == UPLOAD_PARTS) {
                if (resultCode == RESULT_OK) {
                    checkSignature()
                } else if (resultCode == 10) {
                    photo = data?.getStringExtra("error") ?: "private error!"
                    GenHelpers.showErrorAlert(this, photo)
                }
            } else if (requestCode == BARCODE_SCAN) {
                if (resultCode == RESULT_OK) {
                    val barcode = BarcodeScanner.getBarcodeFromData(data, true)
                    // Only an OK result writes the scanned text into the registration field, so a
                    // cancelled scan leaves the field as it was.
                    etVehicle.setText(barcode)
                }
            } else if (requestCode == SIGNATURE) {
                if (resultCode == Activity.RESULT_CANCELED)
                    GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.signature_cancel))
                // After the signature step the estimate is reloaded and uploaded whether or not
                // the signature was cancelled; the toast is the only difference.
                curEst = HistoryX.getEstimate(this, curEst.id)
                        ?: throw Exception("Estimate not found: ${curEst.id}")

                uploadEstimate()
            }
        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
            GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.activity_result_error))
        }
    }

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                // The form is copied into curEst before parsing, so unsaved typing is kept when
                // recognition results are merged in. Then the form is refreshed from the estimate.
                updateEstimateByUI()
                EstimateHelpers.parseRecognition(context, intent, curEst)
                adjustUiByEstimate()
            } catch (ex: Exception) {
                ExceptionHandler.processException(context, ex)
            }
        }
    }

    private fun setParamsByCountry(tabletMode: Boolean) {
        // If NZ, start barcode scanner when registration number field is clicked
        if (SettingTool.getCountry(this) == Country.NEW_ZEALAND &&
                SettingTool.getBoolSetting(this, "RegistrationBarcode", true)) {
            val tpl = MetaTpl()
            tpl.description = "Vehicle Registration"
            tpl.inputType = MetaTplInputType.BARCODE
            tpl.capStyle = "all_cap"

            val customEditText = CustomEditText(this, tpl, tabletMode)
            // Tapping the field's action starts the scanner after a 300 ms delay through a Handler
            // on the main thread.
            customEditText.setAction {
                val h = Handler()
                h.postDelayed({ scanBarcode() }, 300)
            }

            // The replacement takes the old view's ConstraintLayout params and its id, so later
            // findViewById(R.id.etVehicle) calls find the new view. The cast fails if the field is
            // not in a ConstraintLayout.
            customEditText.layoutParams = etVehicle.layoutParams as ConstraintLayout.LayoutParams
            Helpers.replaceView(etVehicle, customEditText)
            etVehicle = customEditText
            etVehicle.id = R.id.etVehicle
        }
    }

    internal fun scanBarcode() {
        // switch Registration number field mode to upper case
        etVehicle.inputType = 0x00001001
        val barcodeIntent = Intent(this, BarcodeScanner::class.java)
        startActivityForResult(barcodeIntent, BARCODE_SCAN)
        overridePendingTransition(com.valraria.weestimate.main.R.anim.fade_in,
                com.valraria.weestimate.main.R.anim.fade_out)
    }

    private fun finishCapture() {
        // Both the registration check and a network check must pass; without a network nothing is
        // saved or sent and only an alert appears.
        if (!checkInputs()) return

        if (NetworkTools.isNetworkAvailable(this)) {
            updateEstimateByUI()
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

            val upPartsCheck = findViewById<CheckBox>(R.id.checkUploadPTRequest)
            // If checked, the upload goes through PtPartsUpload first, getting the registration,
            // claim number and customer name (null if absent). An OK result returns to
            // checkSignature via UPLOAD_PARTS.
            if (upPartsCheck.isChecked) {
                val intent = Intent(this, PtPartsUpload::class.java)
                intent.putExtra("RegistrationNumber", etVehicle.text.toString())
                val etClaim: EditText = findViewById(R.id.etClaim)
                intent.putExtra("ClaimNumber", etClaim.text.toString())
                val customer = curEst.metadata["customer_name_const"]
                intent.putExtra("CustomerName", customer)
                startActivityForResult(intent, UPLOAD_PARTS)
            } else
                checkSignature()
        } else {
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.missing_internet_connection))
        }
    }

    private fun checkSignature() {
        // This currently goes straight to upload with no signature step.
        uploadEstimate()
    }

    private fun uploadEstimate() {
        val intent = Intent(this, UploadView::class.java)
        // UploadView gets only the estimate id, so the estimate must already be saved, as
        // finishCapture does above.
        intent.putExtra("EstId", curEst.id)
        startActivity(intent)
    }

    private fun checkInputs() : Boolean{
        if (etVehicle.length() == 0) {
            GenHelpers.showToast(this, "Please enter Vehicle Registration Number")
            return false
        }
        return true
    }

    private fun tryFinish() {
        try {
            updateEstimateByUI()

            // The save dialog decides how the estimate is stored and calls finishActivity through
            // the callback. If the dialog setup throws, the estimate is saved as UNSENT and the
            // screen is left anyway.
            helpers.saveDialog(curEst, -1L, EstimateActivityType.NEW_ESTIMATE, EstHistoryType.NEW) {
                finishActivity()
            }
        } catch (ex : Exception) {
            // Save the estimate as unsent before leaving
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            GenHelpers.showToast(this, getString(R.string.error_on_save))
            ExceptionHandler.processException(this, ex)
            finishActivity()
        }
    }

    private fun finishActivity() {
        val intent = Intent(this, MainOldActivity::class.java)
        // CLEAR_TOP returns to an existing MainOldActivity in the task and removes the activities
        // above it, including this one. finish() is not called directly.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onBackPressed() {
        tryFinish()
    }

    private fun updateEstimateByUI() {
        curEst.carRegNum = etVehicle.text.toString()
        // The job number is always overwritten with the same fixed value, whatever it held before.
        curEst.jobNumber = "000"
        val etMessage : ActionEditText = findViewById(R.id.etMessage)
        curEst.estMessage = etMessage.text.toString()
        val uploadPartsTrader = findViewById<CheckBox>(R.id.checkUploadPartsTrader)
        curEst.isPartsTraderUpload = uploadPartsTrader.isChecked
        val uploadORM = findViewById<CheckBox>(R.id.checkUploadORM)
        curEst.isOrmUpload = uploadORM.isChecked

        // Save meta data
        val etName: EditText = findViewById(R.id.etName)
        // Each empty field removes its metadata key, so a cleared field does not leave an old
        // value in the estimate. adjustUiByEstimate reads these same keys back.
        if (etName.text.isNotEmpty()) {
            curEst.metadata["customer_name_const"] = etName.text.toString()
        } else {
            curEst.metadata.remove("customer_name_const")
        }

        val etAddress: EditText = findViewById(R.id.etAddress)
        if (etAddress.text.isNotEmpty()) {
            curEst.metadata["address_const"] = etAddress.text.toString()
        } else {
            curEst.metadata.remove("address_const")
        }

        val etPhone:EditText = findViewById(R.id.etPhone)
        if (etPhone.text.isNotEmpty()) {
            curEst.metadata["phone_number_const"] = etPhone.text.toString()
        } else {
            curEst.metadata.remove("phone_number_const")
        }

        val etClaim:EditText = findViewById(R.id.etClaim)
        if (etClaim.text.isNotEmpty()) {
            curEst.metadata["claim_number_const"] = etClaim.text.toString()
        } else {
            curEst.metadata.remove("claim_number_const")
        }

        // "CreatedBy" is added only when non-empty and never removed, so an earlier value stays
        // when the setting is blank.
        val createdBy = SettingTool.getSetting(this, "CreatedBy")
        if (createdBy.isNotEmpty()) {
            curEst.metadata["created_by_const"] = createdBy
        }
    }

    private fun adjustUiByEstimate() {
        etVehicle.setText(curEst.carRegNum)
        val etMessage : ActionEditText = findViewById(R.id.etMessage)
        etMessage.setText(curEst.estMessage)
        val uploadPartsTrader = findViewById<CheckBox>(R.id.checkUploadPartsTrader)
        uploadPartsTrader.isChecked = curEst.isPartsTraderUpload
        val uploadORM = findViewById<CheckBox>(R.id.checkUploadORM)
        uploadORM.isChecked = curEst.isOrmUpload

        // Use meta data values if exist
        if (curEst.metadata.containsKey("customer_name_const")) {
            val etName: EditText = findViewById(R.id.etName)
            etName.setText(curEst.metadata["customer_name_const"])
        }

        if (curEst.metadata.containsKey("address_const")) {
            val etAddress: EditText = findViewById(R.id.etAddress)
            etAddress.setText(curEst.metadata["address_const"])
        }

        if (curEst.metadata.containsKey("phone_number_const")) {
            val etPhone:EditText = findViewById(R.id.etPhone)
            etPhone.setText(curEst.metadata["phone_number_const"])
        }

        if (curEst.metadata.containsKey("claim_number_const")) {
            val etClaim:EditText = findViewById(R.id.etClaim)
            etClaim.setText(curEst.metadata["claim_number_const"])
        }

        // This only ever shows the buttons; hiding them is left to setSendBtnVisibility.
        if (curEst.mediaFiles.size != 0) {
            val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
            btnViewPhotos.visibility = View.VISIBLE
            val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
            btnSendPhotos.visibility = View.VISIBLE
        }
    }

    override fun shouldClearPhotos(): Boolean {
        return mClearPhotos
    }

    override fun setClearPhotos(clearPhotos: Boolean) {
        mClearPhotos = clearPhotos
    }

    override fun setSendBtnVisibility(visible : Boolean) {
        // This posts to the UI thread, so RepairHelpers and the result handlers can call it from
        // any thread. INVISIBLE keeps the buttons' layout space.
        runOnUiThread {
            val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
            btnViewPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
            btnSendPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
