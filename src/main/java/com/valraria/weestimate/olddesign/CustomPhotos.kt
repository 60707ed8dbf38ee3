/*
 * Runs a screen that gathers a set of custom text fields (one per server meta template) together
 * with photos, videos or gallery picks for an estimate, then saves it and hands it to upload.
 * onCreate loads the estimate through RepairHelpers, builds the fields and restores saved state.
 * updateEstimateByUI copies field text into curEst before every save, capture or upload.
 * adjustUiByEstimate copies curEst back into the fields after an outside activity has rewritten
 * the stored estimate. Camera, gallery, barcode and Apex screens report back through request codes
 * in onActivityResult, which either appends media to curEst or reloads it from HistoryX by id.
 */
package com.valraria.weestimate.olddesign

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.olddesign.helpers.IPhotoTakeUi
import com.valraria.weestimate.olddesign.logic.RepairHelpers
import com.valraria.weestimate.olddesign.ui.CustomEditText
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker
import com.tangxiaolv.telegramgallery.GalleryActivity
import com.tangxiaolv.telegramgallery.GalleryConfig
import kotlinx.android.synthetic.main.genericphotos.*
import java.io.File
import java.io.Serializable
import java.text.ParseException
import java.util.Calendar
import java.util.Date

class CustomPhotos : FragmentActivity(), IPhotoTakeUi {
    /**
     * Posts to the UI thread through runOnUiThread, so it can also be called from threads other
     * than the main one. INVISIBLE keeps the buttons' layout space reserved.
     */
    override fun setSendBtnVisibility(visible: Boolean) {
        context.runOnUiThread {
            btnViewPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            btnSendPhotos.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Set to this activity at the very start of onCreate; setSendBtnVisibility needs it to reach
     * runOnUiThread.
     */
    private lateinit var context: CustomPhotos
    /**
     * Request codes that onActivityResult branches on; each must stay distinct or two results
     * would run the same branch.
     */
    private val CAPTURE_VIDEO = 100
    private val GALLERY_SELECT = 200
    private val CAPTURE_PHOTO = 500
    private val ALT_CAPTURE_PHOTO = 600
    private val ORDERED_PHOTOS = 700
    private val BARCODE_SCAN = 400
    private val SIGNATURE = 800
    private val APEX = 900
    /**
     * The history list the estimate was opened from; it is NEW when the intent has no
     * "RecreateEst" extra. It limits registration recognition to new estimates and is passed along
     * when the original is deleted.
     */
    private lateinit var mHistoryType : EstHistoryType
    /**
     * Bundle keys under which the recognition flag and original id survive recreation.
     */
    private val NEED_RECOGNIZE = "com.examplevendor.weestimate.olddesign.need_recognize"
    private val ORIGINAL_ID = "com.examplevendor.weestimate.olddesign.original_id"

    private lateinit var curEst : UEstimate
    /**
     * Read and written only through the IPhotoTakeUi overrides at the end of the class, which
     * RepairHelpers calls.
     */
    private var mClearPhotos : Boolean = false
    private var metaTpls : ArrayList<MetaTpl> = ArrayList()
    /**
     * Target path handed to the system camera. It is saved and restored so the CAPTURE_PHOTO
     * result can still find the file if the activity is recreated while the camera is open.
     */
    private var curPhotoFile: String? = null
    private lateinit var helpers: RepairHelpers
    /**
     * One field per MetaTpl, kept in template order; linkExtractor relies on index 0 being the
     * first template.
     */
    private var editTexts : ArrayList<CustomEditText> = ArrayList()
    /**
     * Set when the activity is launched with a data URI and forwarded to UploadView.
     */
    private var openByBrowser : Boolean = false
    /**
     * The field that a pending barcode scan or date pick writes into.
     */
    private var selectedEditText : CustomEditText? = null
    private var mOriginalId = -1L;
    /**
     * One-shot flag: onResume clears it after the first check, so later resumes do not relaunch
     * registration capture.
     */
    private var mNeedRecognizeReg = true;
    private var useCustomCamera = true;
    /**
     * Any value other than "phone" is treated as tablet for layout and button labels.
     */
    private var screenType = "phone";

    private var useOrderedTake = false;

    companion object {
        /**
         * Requires the whole input to match Android's built-in email pattern; checkInputs skips
         * this check for empty fields.
         */
        fun isValidEmail(target: CharSequence): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        mClearPhotos = false
        // helpers must exist before loadEstimate below.
        helpers = RepairHelpers(this, this)
        mNeedRecognizeReg = SettingTool.getBoolSetting(this, "RecognizeRegistration", false);
        useCustomCamera = SettingTool.getBoolSetting(this, "IsCustomCamera", true);
        useOrderedTake = SettingTool.getBoolSetting(this, "IsOrderedTake", false);
        // Falls back to NEW when the extra is absent.
        mHistoryType = (intent.getSerializableExtra("RecreateEst")?: EstHistoryType.NEW) as EstHistoryType;

        screenType = resources.getString(R.string.screen_type);
        var tablet = false;

        if (screenType == "phone") {
            setContentView(R.layout.genericphotos);
        } else {
            tablet = true;
            setContentView(R.layout.genericphotos_tablet);
        }

        // loadEstimate returns a pair: the estimate and the id of the original history entry.
        val estData = helpers.loadEstimate(savedInstanceState, mHistoryType);
        curEst = estData.first as UEstimate;
        mOriginalId = estData.second;
        metaTpls = ServerData.getMetaTpls(this);
        // The fields must exist before adjustUiByEstimate fills them and before linkExtractor
        // writes into the first one.
        addCustomTextFields(tablet);
        etAccount.setText(SettingTool.getAccountCode(this));

        // Saved values override the setting and the loaded id. For example, after a rotation the
        // stored flag is false, so registration capture is not started a second time.
        if (savedInstanceState != null) {
            curPhotoFile = savedInstanceState.getString("PhotoPath", null);
            mNeedRecognizeReg = savedInstanceState.getBoolean(NEED_RECOGNIZE, false);
            mOriginalId = savedInstanceState.getLong(ORIGINAL_ID, -1);
        }

        // adjustUiByEstimate runs before linkExtractor, so a "regn" value from the launch URI
        // replaces any stored text in the first field.
        adjustUiByEstimate();
        linkExtractor();
        clickHandlers()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // Flushes typed values and stores the estimate as UNSENT, so the reload in onCreate sees
        // current data.
        updateEstimateByUI();
        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT);

        outState?.putSerializable("EstId", curEst.id as Serializable)
        outState?.putSerializable("PhotoPath", curPhotoFile as Serializable?)
        outState?.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg as Serializable)
        outState?.putSerializable(ORIGINAL_ID, mOriginalId as Serializable)
    }

    override fun onResume() {
        super.onResume()

        // Registration capture runs only for new estimates and only when checkRecognizeReg allows
        // it. The ordered screen is used only when both IsOrderedTake and IsCustomMode are true.
        // Both paths return under ALT_CAPTURE_PHOTO, which reloads the estimate.
        if (!mNeedRecognizeReg) {
        } else {
            if (mHistoryType == EstHistoryType.NEW) {
                if (EstimateHelpers.checkRecognizeReg(this, curEst)) {
                    val regCaptureType = SettingTool.getBoolSetting(this, "IsCustomMode", false);

                    val regCapture = if (SettingTool.getBoolSetting(this, "IsOrderedTake", false) && regCaptureType)
                        OrderedPhotos.newIntent(this, curEst.id, true)
                    else
                        RegistrationCamera.newIntent(this, curEst.id, false);

                    startActivityForResult(regCapture, ALT_CAPTURE_PHOTO)
                }
            }
        }
        // Cleared whether or not capture was launched.
        mNeedRecognizeReg = false;

        // Registered here and unregistered in onPause; the pair must stay balanced, because
        // Android throws when a receiver that is not registered is unregistered.
        registerReceiver(mReceiver, IntentFilter(
                "com.examplevendor.weestimate.RECOGNITION_NUMBER"));
    }

    /**
     * Flushes the fields into curEst before parsing, so parseRecognition works on what the user
     * has typed, then shows the updated values.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                updateEstimateByUI();
                EstimateHelpers.parseRecognition(context, intent, curEst);
                adjustUiByEstimate();
            } catch (e: Exception) {
                ExceptionHandler.processException(context, e);
            }
        }
    };

    override fun onPause() {
        super.onPause()

        unregisterReceiver(mReceiver);
    }

    /**
     * Photo and video capture are blocked until checkInputs passes; viewing photos is not.
     */
    private fun clickHandlers() {
        btnBack.setOnClickListener({ tryFinish() })
        btnCapturePhoto.setOnClickListener({
            if (checkInputs()) helpers.photoTypeDialog();
        })
        btnSendPhotos.setOnClickListener({ finishCapture() })
        btnViewPhotos.setOnClickListener({ startViewingPhotos() })
        btnCaptureVideo.setOnClickListener({
            if (checkInputs()) recordVideo();
        })
    }

    /**
     * The output path is created before launch and passed in "video_path". onActivityResult reads
     * the same key back from the result data.
     */
    private fun recordVideo() {
        val i =  Intent(this, VideoCapture::class.java);
        val path = MediaFile.createMediaPath(this, curEst, MediaType.VIDEO);
        i.putExtra("video_path", path);
        startActivityForResult(i, CAPTURE_VIDEO);
    }

    /**
     * Allows up to 50 photos in one pick; the result arrives under GALLERY_SELECT.
     */
    override fun selectFromGallery() {
        updateEstimateByUI();
        helpers.checkClearPhotos(curEst);

        val config = GalleryConfig.Build().limitPickPhoto(50).singlePhoto(false).build();
        GalleryActivity.openActivity(this, GALLERY_SELECT, config);
    }

    /**
     * Saves to UNSENT before leaving, because the in-app camera screens work on the stored copy
     * found by estimate id, and their results reload curEst from HistoryX.
     */
    override fun startPhotoCapture() {
        try {
            updateEstimateByUI();
            helpers.checkClearPhotos(curEst);
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT);
            captureNextPhoto();
        } catch (e: Exception) {
            ExceptionHandler.processException(this, e)
            GenHelpers.showErrorAlert(this, e);
        }
    }

    /**
     * With no media the send and view buttons are hidden and an alert is shown; otherwise the
     * preview list opens in the gallery viewer.
     */
    private fun startViewingPhotos()
    {
        if (curEst.mediaFiles.size == 0) {
            setSendBtnVisibility(false);
            GenHelpers.showErrorAlert(this, "There are no photos!\nPlease take photos and try again.");
        } else {
            startActivity(PhotoGalleryActivity.newIntent(this, curEst.getPreviewList(this)));
        }
    }

    /**
     * The system camera is used only when both custom camera and ordered take are off. It writes
     * to a new file through a FileProvider URI. Otherwise ordered take wins over AltCamera
     * whenever it is enabled.
     */
    private fun captureNextPhoto() {
        if (!useCustomCamera && !useOrderedTake) {
            curPhotoFile = MediaFile.createMediaPath(this, curEst);

            if (curPhotoFile != null) {
                val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.examplevendor.weestimate.main.fileprovider", File(curPhotoFile)))

                try {
                    startActivityForResult(intent, CAPTURE_PHOTO);
                } catch (e: SecurityException) {
                    ExceptionHandler.processException(this, e, LogLevel.Warning);

                    // A SecurityException from launching the camera is logged as a warning and
                    // shown as an alert rather than crashing.
                    GenHelpers.showAlert(this, getString(R.string.default_camera_permission_error));
                }
            } else {
                GenHelpers.showErrorAlert(this, getString(R.string.cannot_create_folder));
            }
        } else {
            val intent = if (useOrderedTake) OrderedPhotos.newIntent(this, curEst.id);
            else AltCamera.newIntent(this, curEst.id);

            startActivityForResult(intent, ALT_CAPTURE_PHOTO);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }

    }

    /**
     * Each request code has its own independent if; any exception in any branch is logged and
     * shown as a generic toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            if (requestCode == CAPTURE_VIDEO && resultCode == Activity.RESULT_OK) {
                // A missing path becomes "" before addMediaFile; a null result from addMediaFile
                // means the video was not added.
                val videoPath = data?.getStringExtra("video_path")?: "";
                val fileModel = curEst.addMediaFile(this, videoPath, MediaType.VIDEO);

                if (fileModel == null) {
                    GenHelpers.showErrorAlert(this, "Video was not recorded!");
                }
            }

            // On success the photo is added and the camera reopens straight away, so capture loops
            // until the user cancels. Cancelling ends the loop and shows the send buttons if any
            // media exist.
            if (requestCode == CAPTURE_PHOTO) {
                if (resultCode == Activity.RESULT_OK && curPhotoFile != null) {
                    curEst.addMediaFile(this, curPhotoFile!!);
                    captureNextPhoto();

                    HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT);
                } else {
                    if (curEst.mediaFiles.size > 0) {
                        setSendBtnVisibility(true);
                    }
                }
            }

            // These screens write media into the stored estimate themselves, so curEst is replaced
            // with the stored copy instead of being patched. A result code of 0 (RESULT_CANCELED)
            // shows the message taken from the result data.
            if (requestCode == ALT_CAPTURE_PHOTO || requestCode == ORDERED_PHOTOS) {
                val estimate = HistoryX.getEstimate(this, curEst.id);

                if (estimate == null) throw Exception("Estimate not found: " + curEst.id);
                else curEst = estimate;
                adjustUiByEstimate();

                if (curEst.mediaFiles.size > 0) {
                    setSendBtnVisibility(true);
                }

                if (resultCode == 0) {
                    val error = AltCamera.getErrorMessage(data);
                    GenHelpers.showErrorAlert(this, error);
                }
            }

            if (requestCode == GALLERY_SELECT && resultCode == Activity.RESULT_OK) {
                // A null intent or missing "PHOTOS" extra becomes an empty list.
                val list: List<String> = (data
                        ?.getSerializableExtra("PHOTOS") as List<String>?)?: ArrayList();

                EstimateHelpers.registerGalleryPhotos(this, curEst, list);
                if (curEst.mediaFiles.size > 0) {
                    setSendBtnVisibility(true);
                }
            }

            // A BARCODE_REGN field asks getBarcodeFromData for registration-number handling; plain
            // BARCODE fields do not.
            if (selectedEditText != null && requestCode == BARCODE_SCAN && resultCode == Activity.RESULT_OK) {
                val regNum = selectedEditText!!.metaTpl!!.inputType == MetaTplInputType.BARCODE_REGN
                selectedEditText?.setText(BarcodeScanner.getBarcodeFromData(data, regNum))
            }

            // On cancel a toast is shown, but the estimate is still reloaded and uploaded.
            if(requestCode == SIGNATURE || requestCode == APEX) {
                if(resultCode == Activity.RESULT_CANCELED) {
                    val resId = if(requestCode == SIGNATURE) com.valraria.weestimate.main.R.string.signature_cancel else com.valraria.weestimate.main.R.string.apex_cancel
                    GenHelpers.showToast(this, getString(resId));
                }

                val estimate = HistoryX.getEstimate(this, curEst.id);

                if (estimate == null) throw Exception("Estimate not found: " + curEst.id);
                else curEst = estimate;

                uploadEstimate();
            }
        } catch (e: Exception) {
            ExceptionHandler.processException(this, e)

            val error = getString(com.valraria.weestimate.main.R.string.activity_result_error);
            GenHelpers.showToast(this, error);
        }
    }

    /**
     * Order matters: validation and the network check come before anything is saved. When ApexPdf
     * is on, the upload happens only later, from the APEX branch of onActivityResult.
     */
    private fun finishCapture() {
        if (!checkInputs()) {
            return;
        }

        if (!NetworkTools.isNetworkAvailable(this)) {
            GenHelpers.showAlert(this, getString(com.valraria.weestimate.main.R.string.missing_internet_connection));
            return;
        }

        updateEstimateByUI();

        // The account code is persisted as a setting, so onCreate prefills it the next time.
        val etAccount = findViewById(R.id.etAccount) as EditText;
        SettingTool.setAccountCode(this, etAccount.text.toString());
        HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT);

        val isApexPdf = SettingTool.getBoolSetting(this, "ApexPdf", false);

        if (isApexPdf) {
            val intentApex = ApexActivity.newIntent(this, curEst.id);
            startActivityForResult(intentApex, APEX);
        } else uploadEstimate();
    }

    /**
     * If uploadMissEstProtection reports false, the error is logged and the user returns to the
     * main screen without uploading. Otherwise the original history entry is deleted first, then
     * UploadView opens with the estimate id.
     */
    private fun uploadEstimate() {
        val protected = helpers.uploadMissEstProtection(curEst);

        if (!protected) {
            val error = getString(R.string.estimate_disappeared);
            GenHelpers.showToast(this, error);

            val msg = "Can't send estimate. Estimate is disappeared before send.";
            ExceptionHandler.processException(this, RuntimeException(msg));

            finishActivity();
            return;
        }

        helpers.deleteOriginalEstimate(mOriginalId, mHistoryType);

        val openUrl = Intent(this, UploadView::class.java);
        openUrl.putExtra("EstId", curEst.id);
        openUrl.putExtra("OpenByBrowser", openByBrowser);
        startActivity(openUrl);
    }

    /**
     * Stops at the first failure and shows a toast. The checks run in order: account code, then
     * for each field in order the compulsory, email and minimum-length checks, and finally that at
     * least one field is filled.
     */
    private fun checkInputs(): Boolean {
        val tvAccount = findViewById(R.id.etAccount) as EditText
        if (tvAccount.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Account Code")
            return false
        }

        var anyNotEmpty = false;
        for (edt in editTexts) {
            if (edt.metaTpl!!.compulsory == 1) {
                if (edt.text.toString().isEmpty()) {
                    GenHelpers.showToast(this, "Please fill '" + edt.metaTpl!!.description + "' field!");
                    return false;
                }
            }

            if (edt.metaTpl!!.inputType === MetaTplInputType.EMAIL) {
                if (!edt.text.toString().isEmpty() && !isValidEmail(edt.text)) {
                    GenHelpers.showToast(this, "Incorrect email address!");
                    return false;
                }
            }

            // The length rule applies only to non-empty text and a non-zero minLength. With
            // minLength 5, "abc" fails but an empty field passes here.
            if (edt.text.toString().length > 0 && edt.metaTpl!!.minLength != 0 && edt.text.toString().length < edt.metaTpl!!.minLength) {
                val msg = "Minimum text length should be " + edt.metaTpl!!.minLength + " in '" + edt.metaTpl!!.description + "' field";
                GenHelpers.showToast(this, msg);
                return false;
            }

            if (!edt.text.toString().isEmpty()) anyNotEmpty = true;
        }

        if (!anyNotEmpty) {
            GenHelpers.showToast(this, "Please fill at least one field!");
            return false;
        }

        return true;
    }

    /**
     * Registration and job number are fixed values on this screen.
     */
    private fun updateEstimateByUI() {
        curEst.carRegNum = "GENERIC";
        curEst.jobNumber = "1";

        for (edt in editTexts) {
            // An emptied field removes its key, so a value cleared by the user does not linger in
            // the metadata.
            if (edt.text.isEmpty()) {
                curEst.metadata.remove(edt.metaTpl!!.name);
                continue;
            }

            val value = edt.text.toString();
            curEst.metadata.put(edt.metaTpl!!.name, value);
        }
    }

    /**
     * Only fields whose template name exists as a metadata key are overwritten; the others keep
     * their current text.
     */
    @SuppressLint("SetTextI18n")
    private fun adjustUiByEstimate() {
        for (customTxt in editTexts) {
            val name = customTxt.metaTpl!!.name;

            if (curEst.metadata.containsKey(name)) {
                customTxt.setText(curEst.metadata[name]);
            }
        }

        val extras = intent.extras;

        if(extras != null) {
            // isScan can only be switched on here, never off. Once set from the "is_scan" extra,
            // it stays true.
            if (!curEst.isScan) {
                curEst.isScan = extras.getBoolean("is_scan", false);
            }
        }

        // The buttons are shown here when media exist but never hidden; setSendBtnVisibility
        // handles hiding.
        if (curEst.mediaFiles.size != 0) {
            btnViewPhotos.visibility = View.VISIBLE;
            btnSendPhotos.visibility = View.VISIBLE;
        }

        if (curEst.isScan == true) {
            labelText.text = "Custom Scans";
            btnCapturePhoto.text = "Scan Documents";

            // Phones get shorter button labels than the tablet layout.
            if (screenType == "phone") {
                btnCapturePhoto.text = "Scan";
                btnSendPhotos.text = "Send Scans";
                btnViewPhotos.text = "View Scans";
            }
        }
    }

    /**
     * Every field except the last gets IME_ACTION_NEXT; the last gets DONE. With three templates,
     * fields 0 and 1 get NEXT and field 2 gets DONE. With no templates the range is empty, so no
     * fields are built and checkInputs always fails.
     */
    private fun addCustomTextFields(tabletMode: Boolean) {
        for (i in 0..metaTpls.size - 1) {
            val tpl = metaTpls.get(i);
            val customTxt = CustomEditText(this, tpl, tabletMode);

            customTxt.setImeOptions(if (i != metaTpls.size - 1) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE)

            if (tpl.inputType === MetaTplInputType.DATE) {
                customTxt.setAction {
                    showDatePicker(customTxt)
                }
            } else if (tpl.inputType === MetaTplInputType.BARCODE || tpl.inputType === MetaTplInputType.BARCODE_REGN) {
                customTxt.setAction {
                    // Short delay before opening the scanner
                    Handler().postDelayed({
                        scanBarcode(customTxt)
                    }, 300)
                }
            }

            // Only plain BARCODE fields open the scanner on a tap; BARCODE_REGN fields open it
            // through their action only.
            if (tpl.inputType === MetaTplInputType.BARCODE) customTxt.openBarcodeByClick();

            linFieldContainer.addView(customTxt);
            editTexts.add(customTxt);
        }
    }

    /**
     * Receives date-time picks from SlideDateTimePicker and passes them to setDateTime, which
     * writes into selectedEditText.
     */
    private val listener = object : SlideDateTimeListener() {
        override fun onDateTimeSet(date: Date) {
            setDateTime(date)
        }
    }

    /**
     * The picker starts from the field's current text parsed with the field's formatter. An empty
     * field starts from now, and so does text that fails to parse (the error is logged).
     */
    private fun showDatePicker(editText: CustomEditText) {
        selectedEditText = editText

        val dateParams = editText.dateEditParams
        var selectedDate: Date
        if (editText.text.toString().isEmpty()) selectedDate = Date()
        else {
            try {
                selectedDate = dateParams.formatter.parse(editText.text.toString())
            } catch (e: ParseException) {
                selectedDate = Date()
                ExceptionHandler.processException(this, e)
            }

        }

        // Date-only fields use the platform DatePickerDialog. Calendar months are zero-based on
        // both sides, so the month is passed through unchanged.
        if (dateParams.onlyDate) {
            val mcurrentDate = Calendar.getInstance()
            mcurrentDate.setTime(selectedDate)
            val mYear = mcurrentDate.get(Calendar.YEAR)
            val mMonth = mcurrentDate.get(Calendar.MONTH)
            val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)


            val mDatePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->
                val mcalendar = Calendar.getInstance()
                mcalendar.set(Calendar.YEAR, selectedyear)
                mcalendar.set(Calendar.MONTH, selectedmonth)
                mcalendar.set(Calendar.DAY_OF_MONTH, selectedday)
                val selectedDate = mcalendar.time
                setDateTime(selectedDate)
            }, mYear, mMonth, mDay)
            mDatePicker.show()
        } else {
            SlideDateTimePicker.Builder(supportFragmentManager)
                    .setListener(listener)
                    .setInitialDate(selectedDate)
                    .setIs24HourTime(true)
                    .build()
                    .show()
        }
    }

    /**
     * Records the target field so the BARCODE_SCAN branch in onActivityResult knows where to
     * write.
     */
    fun scanBarcode(editText: CustomEditText) {
        selectedEditText = editText
        val i = Intent(this, BarcodeScanner::class.java)
        startActivityForResult(i, BARCODE_SCAN)
        overridePendingTransition(com.valraria.weestimate.main.R.anim.fade_in, com.valraria.weestimate.main.R.anim.fade_out)
    }

    /**
     * Does nothing if no field is selected. The view is looked up by the id in dateParams, and
     * nothing is written if no view has that id.
     */
    fun setDateTime(date: Date) {
        if (selectedEditText == null)
            return

        val dateParams = selectedEditText!!.dateEditParams
        val selectedEdt = findViewById(dateParams.id) as EditText?
        selectedEdt?.let {
            val formatDate = dateParams.formatter.format(date.time)
            selectedEdt.setText(formatDate)
        }
    }

    /**
     * Takes the text after "regn=" up to the next "&" or the end of the URI. For "x?regn=AB12&y=1"
     * the value is "AB12". Without "regn=" only openByBrowser is set. The value goes into the
     * first field only when that field is TEXT type.
     */
    private fun linkExtractor()
    {
        val uri = intent.data;

        if (uri != null) {
            openByBrowser = true;
            val urlLine = uri.toString();
            val prefix = "regn=";

            val regnStart = urlLine.indexOf(prefix);
            if (regnStart == -1) return;
            val regnFirst = regnStart + prefix.length;
            var regnLast = urlLine.indexOf("&", regnFirst);
            if (regnLast == -1) regnLast = urlLine.length;
            val regStr = urlLine.substring(regnFirst, regnLast);

            if (editTexts.size > 0 && editTexts[0].metaTpl!!.inputType === MetaTplInputType.TEXT) {
                editTexts[0].setText(regStr);
            }
        }
    }

    /**
     * Flushes the fields, then lets saveDialog decide how to store the estimate; its callback
     * returns to the main screen. If anything throws, the estimate is saved as UNSENT and the user
     * is sent back anyway.
     */
    private fun tryFinish() {
        try {
            updateEstimateByUI();

            val type = EstimateActivityType.CUSTOM_PHOTO;
            helpers.saveDialog(curEst, mOriginalId, type, mHistoryType) {
                finishActivity();
            }
        } catch (e: Exception) {
            HistoryX.saveEstimate(this, curEst, EstHistoryType.UNSENT);

            val error = getString(R.string.error_on_save);
            GenHelpers.showToast(this, error);
            ExceptionHandler.processException(this, e);
            finishActivity();
        }
    }

    /**
     * finish() is not called here; with FLAG_ACTIVITY_CLEAR_TOP, activities above an existing
     * MainOldActivity in the task, including this one, are closed.
     */
    private fun finishActivity()
    {
        val goBack = Intent(this, MainOldActivity::class.java)
        goBack.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        startActivity(goBack);
    }

    /**
     * Back goes through the same save path as the back button.
     */
    override fun onBackPressed() {
        tryFinish();
    }

    /**
     * Lets RepairHelpers read and set whether existing photos should be cleared before the next
     * capture or gallery pick.
     */
    override fun shouldClearPhotos(): Boolean {
        return mClearPhotos;
    }

    override fun setClearPhotos(clearPhotos: Boolean) {
        mClearPhotos = clearPhotos;
    }
}
