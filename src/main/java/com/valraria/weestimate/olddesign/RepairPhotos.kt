/*
 * Collects a repair estimate's photos and job details (vehicle registration, reference number,
 * message, upload flags), then hands the estimate to an upload screen. The estimate lives in
 * curEst, loaded through RepairHelpers in onCreate. updateEstimateByUI copies the form into curEst
 * before any save or screen change, and adjustUiByEstimate writes curEst back whenever it is
 * replaced or changed elsewhere. Photos arrive from the custom camera, the system camera or a
 * gallery picker, and onActivityResult routes each result by request code. A receiver, registered
 * only between onResume and onPause, merges broadcast registration-recognition results into the
 * open form.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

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

/**
 * Implements IPhotoTakeUi and passes itself to RepairHelpers. The overrides of selectFromGallery,
 * startPhotoCapture, the clear-photos flag and setSendBtnVisibility are the entry points reached
 * through that interface, starting from helpers.photoTypeDialog.
 */
class RepairPhotos : Activity(), IPhotoTakeUi {

    /**
     * Each request code must stay distinct, because onActivityResult chooses its branch by
     * matching the code alone.
     */
    private val BARCODE_SCAN = 700
    private val ALT_CAPTURE_PHOTO = 600
    private val CAPTURE_PHOTO = 500
    private val UPLOAD_PARTS = 400
    private val GALLERY_SELECT = 200
    private val SIGNATURE = 800
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private val NEED_RECOGNIZE = "com.valraria.weestimate.olddesign.need_recognize"
    private val ORIGINAL_ID = "com.valraria.weestimate.olddesign.original_id"

    /**
     * Starts at -1, which is also the fallback when a saved state lacks the key. The real value
     * comes from loadEstimate and is later passed to deleteOriginalEstimate and saveDialog.
     */
    private var mOriginalId: Long = -1
    /**
     * Only read and written through shouldClearPhotos and setClearPhotos. It is reset to false on
     * every onCreate.
     */
    private var mClearPhotos: Boolean = false
    /**
     * Seeded from the RecognizeRegistration setting, replaced by the saved value on recreation,
     * and set to false on the first onResume. Because false is what gets saved, the recognition
     * camera opens at most once for the activity, even across recreation.
     */
    private var mNeedRecognizeReg: Boolean = true

    /**
     * Reassigned by setParamsByCountry when the barcode field replaces the layout's EditText, so
     * code must read this field rather than a cached view.
     */
    private lateinit var etVehicle: EditText
    private lateinit var curEst: UEstimate
    /**
     * Path the system camera writes to. It is saved in the instance state so a CAPTURE_PHOTO
     * result can still be added to the estimate after the activity is recreated.
     */
    private var curPhotoFile: String? = null

    private lateinit var mHistoryType: EstHistoryType
    private lateinit var helpers: RepairHelpers

    /**
     * Read from a resource string. Any value other than "phone" selects the tablet layout.
     */
    private var screenType: String = "phone" // "phone" or "tablet"

    private var fieldProps = MessageFieldProps()

    /**
     * The UI is pushed into curEst first so typed text is not lost when adjustUiByEstimate
     * rewrites every field after parseRecognition changes the estimate. Failures are reported, not
     * rethrown.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                updateEstimateByUI()
                EstimateHelpers.parseRecognition(context, intent, curEst)
                adjustUiByEstimate()
            } catch (ex: Exception) {
                ExceptionHandler.processException(context, ex)
            }
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById, and setParamsByCountry may
     * swap etVehicle, so it runs before fieldProps configures that view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mClearPhotos = false

        helpers = RepairHelpers(this, this)

        // Get the screen type if this is a tablet or phone
        screenType = resources.getString(R.string.screen_type)

        val tabletMode: Boolean
        if (screenType == "phone") {
            setContentView(R.layout.repairphotos)
            tabletMode = false
        } else {
            setContentView(R.layout.repairphotos_tablet)
            tabletMode = true
        }

        etVehicle = findViewById<EditText>(R.id.etVehicle)

        // For other countries the upload layout is hidden with INVISIBLE, so it still takes up its
        // space in the layout.
        if (SettingTool.getCountry(this) !== Country.NEW_ZEALAND) {
            val uploadLayout = findViewById<LinearLayout>(R.id.uploadLayout)
            uploadLayout.visibility = View.INVISIBLE
        }

        readAccCode()
        setParamsByCountry(tabletMode)
        // A missing RecreateEst extra means a new estimate.
        mHistoryType = (intent.getSerializableExtra("RecreateEst") ?: EstHistoryType.NEW) as EstHistoryType
        mNeedRecognizeReg = SettingTool.getBoolSetting(this, "RecognizeRegistration", false)

        val etRefNumber = findViewById<EditText>(R.id.etRefNumber)

        fieldProps.setTextFieldProps(etVehicle, etRefNumber)

        val etMessage = findViewById<ActionEditText>(R.id.etMessage)

        fieldProps.setMessageFieldProps(etMessage)

        // Returns the estimate paired with the id of the estimate it was recreated from.
        val tuple = helpers.loadEstimate(savedInstanceState, mHistoryType)
        curEst = tuple.first
        mOriginalId = tuple.second

        // Saved values win over the intent-derived ones. With no saved NEED_RECOGNIZE the flag
        // falls back to false, so recognition does not restart.
        if (savedInstanceState != null) {
            curPhotoFile = savedInstanceState.getString("PhotoPath", null)

            mNeedRecognizeReg = savedInstanceState.getBoolean(NEED_RECOGNIZE, false)
            mOriginalId = savedInstanceState.getLong(ORIGINAL_ID, -1)
        }

        adjustUiByEstimate()
        clickHandlers()
    }

    /**
     * Besides saving view state, this persists the estimate as UNSENT, so an activity killed in
     * the background keeps the user's edits.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        updateEstimateByUI()
        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)

        outState?.putSerializable("EstId", curEst.id)
        outState?.putSerializable("PhotoPath", curPhotoFile)
        outState?.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg)
        outState?.putSerializable(ORIGINAL_ID, mOriginalId)
    }

    /**
     * The recognition camera launches only when the flag is set, the estimate is NEW and
     * checkRecognizeReg agrees. The flag is then cleared in every case.
     */
    override fun onResume() {
        super.onResume()
        if (mNeedRecognizeReg) {
            if (mHistoryType == EstHistoryType.NEW) {
                if (EstimateHelpers.checkRecognizeReg(this, curEst)) {
                    startActivityForResult(RegistrationCamera.newIntent(this, curEst.id, true), ALT_CAPTURE_PHOTO)
                }
            }
        }
        mNeedRecognizeReg = false
        val recognitionFilter = IntentFilter("com.valraria.weestimate.RECOGNITION_NUMBER")
        // From API 33 a runtime-registered receiver needs an export flag. RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, recognitionFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, recognitionFilter)
        }


    }

    /**
     * Must stay paired with the registration in onResume, since unregistering a receiver that is
     * not registered throws.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(mReceiver)
    }

    private fun clickHandlers() {
        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack.setOnClickListener { tryFinish() }

        val btnCapturePhoto = findViewById<Button>(R.id.btnCapturePhoto)
        btnCapturePhoto.setOnClickListener { helpers.photoTypeDialog() }

        val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
        btnSendPhotos.setOnClickListener { finishCapture() }

        val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
        btnViewPhotos.setOnClickListener { startViewingPhotos() }
    }

    /**
     * Multi-select picker capped at 50 photos. The form is synced first so the later result
     * handling works on current data.
     */
    override fun selectFromGallery() {
        updateEstimateByUI()
        helpers.checkClearPhotos(curEst)
        val config = GalleryConfig.Build().limitPickPhoto(50).singlePhoto(false).build()
        GalleryActivity.openActivity(this, GALLERY_SELECT, config)
    }

    /**
     * The estimate is saved before the camera opens because the custom camera's result branch
     * reloads the estimate from history by id.
     */
    override fun startPhotoCapture() {
        try {
            updateEstimateByUI()
            helpers.checkClearPhotos(curEst)
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            captureNextPhoto()
        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
            GenHelpers.showErrorAlert(this, ex)
        }
    }

    /**
     * With no media files the send and view buttons are hidden and an alert is shown instead of an
     * empty gallery.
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
     * The custom camera is used unless the IsCustomCamera setting is explicitly false. The system
     * camera gets a FileProvider URI for a new path, and a null path means the folder could not be
     * created.
     */
    private fun captureNextPhoto() {
        if (SettingTool.getBoolSetting(this, "IsCustomCamera", true)) {
            startActivityForResult(AltCamera.newIntent(this, curEst.id), ALT_CAPTURE_PHOTO)
            overridePendingTransition(R.anim.up_in, R.anim.up_out)
        } else {
            // Default camera to be used
            curPhotoFile = MediaFile.createMediaPath(this, curEst)
            if (curPhotoFile != null) {
                // Launch into photo capture
                val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "com.valraria.weestimate.main.fileprovider",
                                File(curPhotoFile!!)))
                try {
                    startActivityForResult(photoIntent, CAPTURE_PHOTO)
                } catch (err: SecurityException) {
                    ExceptionHandler.processException(this, err, LogLevel.Warning)
                    GenHelpers.showAlert(this, getString(R.string.default_camera_permission_error))
                }
            } else {
                GenHelpers.showErrorAlert(this, getString(R.string.cannot_create_folder))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == CAPTURE_PHOTO) {
                // Each OK result adds the file and relaunches the system camera, so photos are
                // taken in a loop. Cancelling ends the loop, and the send buttons appear only if
                // at least one photo exists.
                if (resultCode == Activity.RESULT_OK && curPhotoFile != null) {
                    // Add photo to estimate
                    curEst.addMediaFile(this, curPhotoFile!!)
                    // Return to take next photo with the default camera
                    captureNextPhoto()
                    HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
                } else // Show button allowing user to send photos etc
                {
                    if (curEst.mediaFiles.size > 0) {
                        setSendBtnVisibility(true)
                    }
                }
            } else if (requestCode == ALT_CAPTURE_PHOTO) {
                // Estimate modified by AltCamera
                val est = HistoryX.getEstimate(this, curEst.id)
                if (est == null) {
                    throw Exception("Estimate not found: " + curEst.id)
                }
                curEst = est
                adjustUiByEstimate()
                if (curEst.mediaFiles.size > 0) {
                    setSendBtnVisibility(true)
                }

                // 0 is RESULT_CANCELED. The photos taken so far are still kept above, and the
                // camera's error text is shown.
                if (resultCode == 0) {
                    val error = AltCamera.getErrorMessage(data)
                    GenHelpers.showErrorAlert(this, error, "Camera Error")
                }
            } else if (requestCode == GALLERY_SELECT) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing or mistyped PHOTOS extra becomes an empty list.
                    val photoPaths = data?.getSerializableExtra("PHOTOS") as? List<String> ?: ArrayList()
                    EstimateHelpers.registerGalleryPhotos(this, curEst, photoPaths)

                    if (curEst.mediaFiles.size > 0) {
                        setSendBtnVisibility(true)
                    }
                }
            } else if (requestCode == UPLOAD_PARTS) {
                if (resultCode == Activity.RESULT_OK) {
                    checkSignature()
                } else if (resultCode == 10) {
                    val errText = data?.getStringExtra("error") ?: "private error!"
                    GenHelpers.showErrorAlert(this, errText)
                }
            } else if (requestCode == BARCODE_SCAN) {
                if (resultCode == Activity.RESULT_OK) {
                    // The scanned value replaces whatever registration was typed.
                    val barcode = BarcodeScanner.getBarcodeFromData(data, true)
                    etVehicle.setText(barcode)
                }
            } else if (requestCode == SIGNATURE) {
                // Cancelling the signature only shows a toast. The estimate is still reloaded and
                // uploaded either way.
                if (resultCode == Activity.RESULT_CANCELED) {
                    GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.signature_cancel))
                }
                val est = HistoryX.getEstimate(this, curEst.id)
                if (est == null) {
                    throw Exception("Estimate not found: " + curEst.id)
                }
                curEst = est
                uploadEstimate()
            }
        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
            GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.activity_result_error))
        }

    }

    /**
     * For New Zealand, with RegistrationBarcode on by default, the plain vehicle field becomes a
     * capitalised barcode field. It takes over the old view's layout params and id, so later
     * lookups of R.id.etVehicle reach it. The cast requires the original view to sit in a
     * ConstraintLayout.
     */
    private fun setParamsByCountry(tabletMode: Boolean) {
        if (SettingTool.getCountry(this) === Country.NEW_ZEALAND && SettingTool.getBoolSetting(this, "RegistrationBarcode", true)) {
            val meta = MetaTpl()
            meta.description = "Vehicle Registration"
            meta.inputType = MetaTplInputType.BARCODE
            meta.capStyle = "all_cap"

            val etMessage = CustomEditText(this, meta, tabletMode)

            // The scan starts 300 ms after the action through a Handler on the current thread.
            etMessage.setAction {
                val handler = Handler()
                handler.postDelayed({ scanBarcode() }, 300)
            }

            etMessage.layoutParams = etVehicle.layoutParams as ConstraintLayout.LayoutParams
            Helpers.replaceView(etVehicle, etMessage)

            etVehicle = etMessage
            etVehicle.id = R.id.etVehicle
        }
    }

    /**
     * Upper-case text input is set before leaving, so the scanned or edited value stays
     * capitalised.
     */
    internal fun scanBarcode() {
        etVehicle.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        startActivityForResult(Intent(this, BarcodeScanner::class.java), BARCODE_SCAN)
        overridePendingTransition(com.valraria.weestimate.main.R.anim.fade_in, com.valraria.weestimate.main.R.anim.fade_out)
    }

    /**
     * Order: required fields first, then network, then sync and save as UNSENT before leaving the
     * screen.
     */
    private fun finishCapture() {
        if (!checkInputs()) {
            return
        }
        if (!NetworkTools.isNetworkAvailable(this)) {
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.missing_internet_connection))
            return
        }

        updateEstimateByUI()
        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
        val etAccount = findViewById<EditText>(R.id.etAccount)
        // Stored so readAccCode can prefill the next session.
        SettingTool.setAccountCode(this, etAccount.text.toString())

        // Parts Trader upload if requested
        val checkUploadPTRequest = findViewById<CheckBox>(R.id.checkUploadPTRequest)
        // This checkbox is separate from checkUploadPartsTrader, which updateEstimateByUI stores.
        // The upload screen's OK result continues in onActivityResult through checkSignature.
        if (checkUploadPTRequest.isChecked) {
            val intentPartsTrader = Intent(this, PtPartsUpload::class.java)
            intentPartsTrader.putExtra("RegistrationNumber", etVehicle.text.toString())
            intentPartsTrader.putExtra("ClaimNumber", "")
            // The cast yields null when customer_name_const is absent.
            intentPartsTrader.putExtra("CustomerName", curEst.metadata["customer_name_const"] as String?)
            startActivityForResult(intentPartsTrader, UPLOAD_PARTS)
        } else {
            checkSignature()
        }
    }

    /**
     * Both the direct path and the parts-upload result go through here, and it currently only
     * forwards to uploadEstimate.
     */
    private fun checkSignature() {
        uploadEstimate()
    }

    private fun uploadEstimate() {
        // A false result means the estimate no longer exists. It is logged and the user is sent
        // back to the menu. The original is deleted only when the check passes.
        if (helpers.uploadMissEstProtection(curEst)) {
            helpers.deleteOriginalEstimate(mOriginalId, mHistoryType)
            // Open the upload screen for the estimate
            val uploadView = Intent(this, UploadView::class.java)
            uploadView.putExtra("EstId", curEst.id)
            startActivity(uploadView)
        } else {
            GenHelpers.showToast(this, getString(R.string.estimate_disappeared))
            ExceptionHandler.processException(
                    this,
                    RuntimeException("Can't send estimate. Estimate is disappeared before send."))
            finishActivity()
        }
    }

    /**
     * Fields are checked in order, and only the first empty one is reported.
     */
    private fun checkInputs(): Boolean {
        val etAccount = findViewById<EditText>(R.id.etAccount)
        if (etAccount.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Account Code")
            return false
        }

        if (etVehicle.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Vehicle Registration Number")
            return false
        }

        val etRefNumber = findViewById<EditText>(R.id.etRefNumber)
        if (etRefNumber.text.toString().isEmpty()) {
            GenHelpers.showToast(this, "Please enter a Reference Number")
            return false
        }

        return true
    }

    /**
     * Mirrors adjustUiByEstimate field by field. A field added to one method must be added to the
     * other, or it will be lost on a sync.
     */
    private fun updateEstimateByUI() {
        curEst.carRegNum = etVehicle.text.toString()
        val etRefNumber = findViewById<EditText>(R.id.etRefNumber)
        curEst.jobNumber = etRefNumber.text.toString()
        val message = findViewById<ActionEditText>(R.id.etMessage)
        curEst.estMessage = message.text.toString()
        val checkUploadPartsTrader = findViewById<CheckBox>(R.id.checkUploadPartsTrader)
        curEst.isPartsTraderUpload = checkUploadPartsTrader.isChecked
        val checkUploadORM = findViewById<CheckBox>(R.id.checkUploadORM)
        curEst.isOrmUpload = checkUploadORM.isChecked
    }

    /**
     * The is_scan extra can only turn scan mode on; an estimate already marked as a scan stays
     * one. Buttons are shown when photos exist but never hidden here.
     */
    @SuppressLint("SetTextI18n")
    private fun adjustUiByEstimate() {
        etVehicle.setText(curEst.carRegNum)
        val etRefNumber = findViewById<EditText>(R.id.etRefNumber)
        etRefNumber.setText(curEst.jobNumber)
        val message = findViewById<ActionEditText>(R.id.etMessage)
        message.setText(curEst.estMessage)
        val checkUploadPartsTrader = findViewById<CheckBox>(R.id.checkUploadPartsTrader)
        checkUploadPartsTrader.isChecked = curEst.isPartsTraderUpload
        val checkUploadORM = findViewById<CheckBox>(R.id.checkUploadORM)
        checkUploadORM.isChecked = curEst.isOrmUpload
        var bundle = intent.extras
        if (bundle != null) {
            if (!curEst.isScan) {
                curEst.isScan = bundle.getBoolean("is_scan", false)
            }
        }
        if (curEst.mediaFiles.size != 0) {
            val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
            btnViewPhotos.visibility = View.VISIBLE

            val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
            btnSendPhotos.visibility = View.VISIBLE
        }
        val labelText = findViewById<TextView>(R.id.labelText)
        if (curEst.isScan) {
            labelText.text = "New Scan Document"
            val btnCapturePhoto = findViewById<Button>(R.id.btnCapturePhoto)
            btnCapturePhoto.text = "Scan Documents"

            // Phones override the tablet-length labels set just above with shorter ones.
            if (screenType == "phone") {
                val btnCapturePhoto = findViewById<Button>(R.id.btnCapturePhoto)
                btnCapturePhoto.text = "Scan"
                val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
                btnSendPhotos.text = "Send Scans"
                val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
                btnViewPhotos.text = "View Scans"
            }
        }
    }

    /**
     * The save dialog decides how the estimate is stored and calls finishActivity when done. If
     * the dialog itself throws, the estimate is still saved as UNSENT before leaving.
     */
    private fun tryFinish() {
        try {
            updateEstimateByUI()
            val est = curEst
            val estimateType = EstimateActivityType.REPAIR
            val estHistoryType = mHistoryType
            val saveCallback: () -> Unit = { -> finishActivity() }
            helpers.saveDialog(est, mOriginalId, estimateType, estHistoryType, saveCallback)
        } catch (ex: Exception) {
            // If error on our Save Dialog, at least save it now, guaranteeing nothing is lost.
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            GenHelpers.showToast(this, getString(R.string.error_on_save))
            ExceptionHandler.processException(this, ex)
            finishActivity()
        }

    }

    /**
     * CLEAR_TOP reuses a MainOldActivity instance already in the task and closes the activities
     * above it, including this one.
     */
    private fun finishActivity() {
        // Return to the main menu activity
        val intent = Intent(this, MainOldActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Back goes through the same save dialog as the back button, instead of closing the activity
     * directly.
     */
    override fun onBackPressed() {
        tryFinish()
    }

    private fun readAccCode() {
        val etAccount = findViewById<EditText>(R.id.etAccount)
        etAccount.setText(SettingTool.getAccountCode(this))
    }

    override fun shouldClearPhotos(): Boolean = mClearPhotos

    override fun setClearPhotos(clearPhotos: Boolean) {
        mClearPhotos = clearPhotos
    }

    /**
     * Posted to the UI thread so callers on other threads can use it. Both buttons always toggle
     * together, and INVISIBLE keeps their space.
     */
    override fun setSendBtnVisibility(visible: Boolean) {
        runOnUiThread {
            val btnViewPhotos = findViewById<Button>(R.id.btnViewPhotos)
            btnViewPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE

            val btnSendPhotos = findViewById<Button>(R.id.btnSendPhotos)
            btnSendPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
