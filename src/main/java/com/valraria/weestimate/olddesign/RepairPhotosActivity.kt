/*
 * Collects a repair batch (account code, vehicle registration, reference number, message, upload
 * options and photos) and hands the saved estimate to an upload screen. onCreate resolves curEst
 * through RepairHelpers and copies it into the views with adjustUiByEstimate. updateEstimateByUI
 * copies the views back before every save, capture, gallery pick or exit, so the views and curEst
 * are kept in step in that order. Camera activities get only the estimate id, so after each camera
 * result the stored estimate is read back from HistoryX by id and replaces curEst. Sending
 * validates the inputs and the connection, saves the batch as UNSENT, checks that it still exists,
 * deletes the original and opens UploadViewActivity.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.olddesign.databinding.RepairphotosBinding
import com.valraria.weestimate.olddesign.helpers.GalleryHelper
import com.valraria.weestimate.olddesign.helpers.IPhotoTakeUi
import com.valraria.weestimate.olddesign.logic.RepairHelpers
import com.valraria.weestimate.olddesign.ui.CustomEditText
import com.valraria.weestimate.olddesign.ui.MessageFieldProps

class RepairPhotosActivity : AppCompatActivity(), IPhotoTakeUi {
    private lateinit var bind : RepairphotosBinding
    private lateinit var curEst: UEstimate

    /**
     * Bundle keys for the recognition flag and the original id, so both survive recreation of the
     * activity.
     */
    private val NEED_RECOGNIZE = "com.examplecorp.weestimate.olddesign.need_recognize"
    private val ORIGINAL_ID = "com.examplecorp.weestimate.olddesign.original_id"
    private lateinit var mHistoryType : EstHistoryType
    private lateinit var helpers : RepairHelpers
    /**
     * Id of the estimate this one was recreated from, with -1 meaning none; it is passed to
     * deleteOriginalEstimate only after the upload check passes.
     */
    private var mOriginalId = -1L
    /**
     * Read from settings in onCreate and cleared on the first onResume, so the recognition camera
     * opens at most once per visit.
     */
    private var mNeedRecognizeReg = true
    /**
     * Only ever holds "phone" in this class, so the short phone labels in adjustUiByEstimate
     * always apply.
     */
    private var screenType = "phone"
    private val fieldProps = MessageFieldProps()

    /**
     * Starts as the layout's field but may be replaced by the barcode field in setParamsByCountry,
     * so reads and writes go through this reference rather than bind.etVehicle.
     */
    private lateinit var etVehicle: EditText
    private var curPhotoFile: String? = null
    /**
     * Reset in onCreate and read or set only through the IPhotoTakeUi overrides below.
     */
    private var mClearPhotos = false

    /**
     * Registered as a property initializer so it exists before the activity starts, as the result
     * API requires; it allows up to 50 images, and an empty selection leaves the send buttons as
     * they were.
     */
    private val getGalleryResultNg = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxItems = 50)) { uris ->
        GalleryHelper.processGalleryPhotos(this, curEst, uris, null) {
            if (uris.isNotEmpty())
                setSendBtnVisibility(true)
        }
    }

    companion object {
        /**
         * Request codes that onActivityResult uses to route each returning activity.
         */
        private const val REQUEST_CAPTURE_PHOTO = 101
        private const val REQUEST_ALT_CAPTURE_PHOTO = 102
        private const val REQUEST_BARCODE_SCAN = 103
        private const val REQUEST_SIGNATURE = 104
        private const val GALLERY_SELECT = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mClearPhotos = false

        helpers = RepairHelpers(this, this)

        bind = RepairphotosBinding.inflate(layoutInflater)
        setContentView(bind.root)

        etVehicle = bind.etVehicle


        // INVISIBLE rather than GONE, so the upload section still takes its space in the layout
        // outside New Zealand.
        if(SettingTool.getCountry(this) != Country.NEW_ZEALAND)
            bind.uploadLayout.visibility = View.INVISIBLE

        readAccCode()
        // Runs before setTextFieldProps, so the text properties land on the replacement barcode
        // field when one is created.
        setParamsByCountry(false)

        // With no extra the estimate is treated as NEW, which is the only case where onResume may
        // auto-start recognition.
        mHistoryType = (intent.getSerializableExtra("RecreateEst") ?: EstHistoryType.NEW) as EstHistoryType
        mNeedRecognizeReg = SettingTool.getBoolSetting(this, "RecognizeRegistration", false)

        fieldProps.setTextFieldProps(etVehicle, bind.etRefNumber)
        fieldProps.setMessageFieldProps(bind.etMessage)

        var pair = helpers.loadEstimate(savedInstanceState, mHistoryType)
        curEst = pair.first
        mOriginalId = pair.second

        // On recreation the saved values override what loadEstimate returned; the recognition flag
        // defaults to false, so the camera is not launched again.
        if(savedInstanceState != null) {
            curPhotoFile = savedInstanceState.getString("PhotoPath", null)
            mNeedRecognizeReg = savedInstanceState.getBoolean(NEED_RECOGNIZE, false)
            mOriginalId = savedInstanceState.getLong(ORIGINAL_ID, -1L)
        }

        supportActionBar?.hide()

        adjustUiByEstimate()
        clickHandlers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Flushes typed text into curEst first; only the id goes into the bundle, and loadEstimate
        // receives that bundle on recreation.
        updateEstimateByUI()

        outState.putSerializable("EstId", curEst.id)
        outState.putSerializable("PhotoPath", curPhotoFile)
        outState.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg)
        outState.putSerializable(ORIGINAL_ID, mOriginalId)
    }

    override fun onResume() {
        super.onResume()

        // automatically start recognition camera when activity opens
        if(mNeedRecognizeReg && mHistoryType == EstHistoryType.NEW && EstimateHelpers.checkRecognizeReg(this, curEst))
            startActivityForResult(RegistrationCamera.newIntent(this, curEst.id, true), REQUEST_ALT_CAPTURE_PHOTO)
        mNeedRecognizeReg = false
    }

    private fun clickHandlers(){
        bind.btnBack.setOnClickListener { tryToExit() }
        bind.btnCapturePhoto.setOnClickListener{ helpers.photoTypeDialog() }
        bind.btnSendPhotos.setOnClickListener { finishCapture() }
        bind.btnViewPhotos.setOnClickListener { startViewingPhotos() }
    }

    override fun selectFromGallery(){
        // Views are synced and photos may be cleared, depending on mClearPhotos, before the picker
        // opens.
        updateEstimateByUI()
        helpers.checkClearPhotos(curEst)
        getGalleryResultNg.launch(PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    override fun startPhotoCapture() {
        try {
            updateEstimateByUI()
            helpers.checkClearPhotos(curEst)
            // Saved before the camera starts, because the camera works from the stored estimate by
            // id and its result handler reloads it from HistoryX.
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            captureNextPhoto()
        }
        catch (e: Exception){
            ExceptionHandler.sendException(this, e)
            GenHelpers.showErrorAlert(this, e)
        }
    }

    private fun startViewingPhotos(){
        // With no media the buttons are also hidden, so the screen does not offer sending an empty
        // batch.
        if(curEst.mediaFiles.size != 0) {
            startActivity(PhotoGalleryActivity.newIntent(this, curEst.getPreviewList(this)))
        } else {
            setSendBtnVisibility(false)
            GenHelpers.showErrorAlert(this, "There are no photos!\nPlease take photos and try again.")
        }
    }

    private fun captureNextPhoto(){
        startActivityForResult(AltCamera.newIntent(this, curEst.id), REQUEST_ALT_CAPTURE_PHOTO)
    }

    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        // Super is still called despite the MissingSuperCall suppression.
        super.onActivityResult(requestCode, resultCode, data)

        try {
            when(requestCode){
                REQUEST_CAPTURE_PHOTO -> {
                    // A finished shot is added, the next capture is started, and the batch is
                    // saved. Any other outcome only shows the buttons if photos already exist.
                    if(resultCode == RESULT_OK && curPhotoFile != null) {
                        curEst.addMediaFile(this, curPhotoFile!!)
                        captureNextPhoto()
                        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
                    }
                    else if(curEst.mediaFiles.size > 0)
                        setSendBtnVisibility(true)
                }
                REQUEST_ALT_CAPTURE_PHOTO -> {
                    // The camera writes to storage, so the in-memory estimate is stale. A missing
                    // batch throws into the catch below, which shows a toast.
                    val estimate = HistoryX.getEstimate(this, curEst.id)
                    if (estimate == null)
                        throw Exception("Batch not found: " + curEst.id)
                    curEst = estimate

                    adjustUiByEstimate()
                    if (curEst.mediaFiles.size > 0)
                        setSendBtnVisibility(true)
                    // A cancelled camera still keeps the photos taken so far; the buttons stay
                    // visible and the camera's error is shown.
                    if(resultCode == RESULT_CANCELED) {
                        val error = AltCamera.getErrorMessage(data)
                        GenHelpers.showErrorAlert(this, error, "Camera Error")
                    }
                }
                REQUEST_BARCODE_SCAN -> if(resultCode == RESULT_OK) {
                    etVehicle.setText(BarcodeScanner.getBarcodeFromData(data, true)) // This listener is only registered for NZ
                }
                REQUEST_SIGNATURE -> {
                    // Even on cancel, the stored estimate is reloaded and the upload proceeds.
                    if(resultCode == RESULT_CANCELED)
                        GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.signature_cancel))

                    val estimate = HistoryX.getEstimate(this, curEst.id)
                    if (estimate == null)
                        throw Exception("Batch not found: " + curEst.id)
                    curEst = estimate

                    uploadEstimate()
                }
            }
        }
        catch (e: Exception){
            ExceptionHandler.sendException(this, e)
            GenHelpers.showToast(this, getString(com.valraria.weestimate.main.R.string.activity_result_error))
        }
    }

    /**
     * Runs only for New Zealand with RegistrationBarcode on; the setting defaults to true, so an
     * unset setting still gets the barcode field. The only caller passes false for tabletMode.
     */
    private fun setParamsByCountry(tabletMode: Boolean){
        if(SettingTool.getCountry(this) == Country.NEW_ZEALAND &&
            SettingTool.getBoolSetting(this, "RegistrationBarcode", true)){
            val tpl = MetaTpl()
            tpl.description = "Vehicle Registration"
            tpl.metaInputType = MetaTplInputType.BARCODE
            tpl.capStyle = "all_cap"

            val text = CustomEditText(this, tpl, tabletMode)
            text.setAction {
                // The scanner launch is posted 300 ms later instead of starting inside the field's
                // action callback.
                val handler = Handler()
                handler.postDelayed({ scanBarcode() }, 300)
            }
            // Copies the old constraints and reuses R.id.etVehicle, so the layout and later id
            // lookups treat the new view as the original field.
            text.layoutParams = etVehicle.layoutParams as ConstraintLayout.LayoutParams
            Helpers.replaceView(etVehicle, text)
            etVehicle = text
            text.id = R.id.etVehicle
        }
    }

    private fun scanBarcode(){
        // Forces capital letters on the field before the scanner fills it in onActivityResult.
        etVehicle.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        startActivityForResult(Intent(this, BarcodeScanner::class.java), REQUEST_BARCODE_SCAN)
        overridePendingTransition(com.valraria.weestimate.main.R.anim.fade_in, com.valraria.weestimate.main.R.anim.fade_out)
    }

    private fun finishCapture() {
        // Order: validate, check the network, sync the views, persist, upload. The batch is stored
        // as UNSENT before uploadEstimate runs its check.
        if (!checkInputs())
            return

        if(!NetworkTools.isNetworkAvailable(this)) {
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.missing_internet_connection))
            return
        }

        updateEstimateByUI()

        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
        uploadEstimate()
    }

    private fun uploadEstimate(){
        // The original is deleted only after the check below passes.
        if(!helpers.uploadMissEstProtection(curEst)){
            GenHelpers.showToast(this, "Error: batch disappeared")
            ExceptionHandler.sendException(this, RuntimeException("Can't send batch. Batch disappeared before send"))
            finishActivity()
            return
        }
        helpers.deleteOriginalEstimate(mOriginalId, mHistoryType)

        // Only the id is passed; the upload screen gets the batch from that id.
        val intent = Intent(this, UploadViewActivity::class.java)
        intent.putExtra("EstId", curEst.id)
        startActivity(intent)
    }

    private fun checkInputs(): Boolean {
        // Fields are checked in order and only the first empty one gets a toast; the account code
        // is prefilled from settings by readAccCode.
        if (bind.etAccount.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Account Code")
            return false
        }
        else if (etVehicle.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Vehicle Registration Number")
            return false
        }
        else if (bind.etRefNumber.text.toString().isEmpty()) {
            GenHelpers.showToast(this, "Please enter a Reference Number")
            return false
        }
        return true
    }

    private fun updateEstimateByUI(){
        curEst.carRegNum = etVehicle.text.toString()
        curEst.jobNumber = bind.etRefNumber.text.toString()
        curEst.estMessage = bind.etMessage.text.toString()
        curEst.isPartsTraderUpload = bind.checkUploadPartsTrader.isChecked
        curEst.isOrmUpload = bind.checkUploadORM.isChecked
    }

    private fun adjustUiByEstimate(){
        etVehicle.setText(curEst.carRegNum)
        bind.etRefNumber.setText(curEst.jobNumber)
        bind.etMessage.setText(curEst.estMessage)
        bind.checkUploadPartsTrader.isChecked = curEst.isPartsTraderUpload
        bind.checkUploadORM.isChecked = curEst.isOrmUpload

        val bundle = intent.extras
        // The is_scan extra can only switch the flag on, so an estimate already marked as a scan
        // stays one.
        if(bundle != null && !curEst.isScan)
            curEst.isScan = bundle.getBoolean("is_scan", false)

        // Buttons are shown when media exist but not hidden here when none do.
        if(curEst.mediaFiles.size != 0){
            bind.btnViewPhotos.visibility = View.VISIBLE
            bind.btnSendPhotos.visibility = View.VISIBLE
        }

        val textView = findViewById<TextView>(R.id.labelText)
        // Scan labels replace the photo labels, and on phone the shorter labels override the
        // capture button text set just above.
        if(curEst.isScan){
            textView.text = "New Scan Document"
            bind.btnCapturePhoto.text = "Scan Documents"
            if(screenType == "phone") {
                bind.btnCapturePhoto.text = "Scan"
                bind.btnSendPhotos.text = "Send Scans"
                bind.btnViewPhotos.text = "View Scans"
            }
        }
    }

    private fun tryToExit(){
        try {
            updateEstimateByUI()

            // Exit always passes through the save dialog with the original id and history type,
            // and leaves only through its callback.
            helpers.saveDialog(curEst, mOriginalId, EstimateActivityType.REPAIR, mHistoryType){
                finishActivity()
            }
        }
        catch (e: Exception){
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT)
            GenHelpers.showToast(this, "Error on save")
            ExceptionHandler.sendException(this, e)
            finishActivity()
        }
    }

    /**
     * Returns to MainGenericActivity in custom mode, otherwise to MainRepairActivity; CLEAR_TOP
     * removes activities above an existing instance. This method does not call finish() itself.
     */
    fun finishActivity(){
        var intent = Intent(this, MainRepairActivity::class.java)
        if(SettingTool.getBoolSetting(this, "IsCustomMode", false))
            intent = Intent(this, MainGenericActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is routed to the same save path as the back button, so it cannot skip the save
        // dialog.
        tryToExit()
    }

    private fun readAccCode(){
        bind.etAccount.setText(SettingTool.getAccountCode(this))
    }

    /**
     * Lets helpers read and set the clear-photos flag through IPhotoTakeUi.
     */
    override fun shouldClearPhotos() = mClearPhotos

    override fun setClearPhotos(clearPhotos: Boolean){
        mClearPhotos = clearPhotos
    }

    override fun setSendBtnVisibility(visible: Boolean) {
        // Posts to the UI thread, so callers off the main thread can use it; INVISIBLE keeps the
        // buttons' layout space.
        runOnUiThread {
            bind.btnViewPhotos.visibility = if(visible) View.VISIBLE else View.INVISIBLE
            bind.btnSendPhotos.visibility = if(visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
