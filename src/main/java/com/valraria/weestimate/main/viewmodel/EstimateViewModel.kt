/*
 * Drives an editing screen for one estimate. It loads the estimate from HistoryX by id, using
 * either the launch intent or a saved bundle, then works on a copy while routing photo capture,
 * gallery selection, the signature and APEX steps and the upload. The activity is never touched
 * directly: one-shot Event values are posted to LiveData streams for activities to start (with
 * request codes), actions to run, notifications to show, plus the current UEstimate. The host must
 * call start first, forward onActivityResult and onSaveInstanceState, and observe this object's
 * lifecycle so the recognition receiver is registered on resume and removed on pause. mCurEst is
 * shared mutable state that background threads in prepareSharing and cloneEstimate also touch.
 */
package com.valraria.weestimate.main.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

import com.valraria.customgallery.PhotoGalleryActivity
import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.ApexActivity
import com.valraria.weestimate.main.EstimateActivity
import com.valraria.weestimate.main.OrderedPhotos
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.EstActivityAction
import com.valraria.weestimate.main.types.EstBoolType
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.Event
import com.valraria.weestimate.main.types.LogLevel
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.NotificationInfo
import com.valraria.weestimate.main.types.NotificationType
import com.valraria.weestimate.main.types.StartActivity
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.RegistrationCamera
import com.valraria.weestimate.main.upload.UploadEstimate
import com.tangxiaolv.telegramgallery.GalleryActivity
import com.tangxiaolv.telegramgallery.GalleryConfig

class EstimateViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {
    /**
     * Request codes sent with StartActivity and matched again in onActivityResult; WITHOUT_RESULT
     * marks launches whose result is not handled here.
     */
    private val ALT_CAMERA = 1
    private val ORDERED_PHOTOS = 2
    private val CAPTURE_PHOTO = 3
    private val GALLERY_SELECT = 4
    private val SIGNATURE = 6
    private val APEX = 7
    private val WITHOUT_RESULT = 0
    /**
     * Bundle keys for state kept across recreation; EST_ID has the same string as EXTRA_EST_ID in
     * the companion object, so one key serves both the saved bundle and the launch intent.
     */
    private val EST_ID = "com.valraria.weestimate.main.est_id"
    private val PHOTO_PATH = "com.valraria.weestimate.main.photo_path"
    private val ORIGINAL_ID = "com.valraria.weestimate.main.original_id"
    private val CLEAR_PHOTOS = "com.valraria.weestimate.main.clear_photos"
    private val NEED_RECOGNIZE = "com.valraria.weestimate.main.need_recognize"

    /**
     * Path the system camera writes to, set in runCamera and read in onActivityResult for
     * CAPTURE_PHOTO; it is saved so it outlives recreation while the camera runs.
     */
    private var mCurPhotoFile: String? = null
    /**
     * True when the estimate was opened from HISTORY; the first capture or gallery pick then wipes
     * its photos once through clearEstimatePhotos.
     */
    private var mClearPhotos = false
    /**
     * Guards start so a view model that survives a configuration change does not reload the
     * estimate.
     */
    private var mNewViewModel = true
    /**
     * Whether the registration recognition camera should still be launched on the next resume;
     * cleared once it has been launched.
     */
    private var mNeedRecognizeReg = true
    private var mReceiver: BroadcastReceiver? = null

    /**
     * Screen type, which tuningScanEst may switch to a scan variant after loading.
     */
    var estType = EstimateActivityType.NEW_ESTIMATE
    internal var mCurEst = UEstimate()
    /**
     * Id of the stored estimate this session was cloned from; -1 means none, and
     * deleteOriginalEstimate and tryFinish check it.
     */
    private var mOriginalId = -1L
    private var mHistoryType = EstHistoryType.NEW

    /**
     * Each mutable LiveData is internal so other code in the module can post to it, while the
     * public getter exposes it read-only.
     */
    internal val mEstimateLiveData = MutableLiveData<UEstimate>()
    val estimateLiveData: LiveData<UEstimate>
        get() = mEstimateLiveData

    /**
     * Wrapped in Event so a start request is handled once and not replayed to a new observer after
     * rotation.
     */
    private val mStartActivityLiveData = MutableLiveData<Event<StartActivity>>()
    val startActivityLiveData: LiveData<Event<StartActivity>>
        get() = mStartActivityLiveData

    internal val mActionLiveData = MutableLiveData<Event<EstActivityAction>>()
    val actionLiveData: LiveData<Event<EstActivityAction>>
        get() = mActionLiveData

    internal val mNotificationLiveData = MutableLiveData<Event<NotificationInfo>>()
    val notificationLiveData: LiveData<Event<NotificationInfo>>
        get() = mNotificationLiveData

    /**
     * Runs only the first time for this instance. Settings and intent extras are read first,
     * saved-state values then override them, and the estimate is loaded last, because getEstimate
     * depends on estType and mHistoryType already being set.
     */
    fun start(savedInstanceState: Bundle?, intent: Intent) {
        if (!mNewViewModel) {
            return
        }
        mNewViewModel = false

        // Overwritten from the bundle below on restore, so a recognition that already ran is not
        // launched again.
        mNeedRecognizeReg = SettingTool.getBoolSetting(context, "RecognizeRegistration", false)
        mHistoryType = intent.getSerializableExtra(EXTRA_HISTORY_TYPE) as EstHistoryType?
                ?: EstHistoryType.NEW
        estType = intent.getSerializableExtra(EXTRA_EST_TYPE) as EstimateActivityType?
                ?: EstimateActivityType.NEW_ESTIMATE

        if (savedInstanceState != null) {
            mCurPhotoFile = savedInstanceState.getString(PHOTO_PATH, null)
            mOriginalId = savedInstanceState.getLong(ORIGINAL_ID, -1)
            mClearPhotos = savedInstanceState.getBoolean(CLEAR_PHOTOS, false)
            mNeedRecognizeReg = savedInstanceState.getBoolean(NEED_RECOGNIZE, false)
        }

        getEstimate(savedInstanceState, intent)
    }

    /**
     * Stores the current estimate as UNSENT before writing its id and flags, so getEstimate can
     * reload this working copy by EST_ID after recreation.
     */
    fun onSaveInstanceState(outState: Bundle) {
        HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)

        outState.putSerializable(EST_ID, mCurEst.id)
        outState.putSerializable(PHOTO_PATH, mCurPhotoFile)
        outState.putSerializable(ORIGINAL_ID, mOriginalId)
        outState.putSerializable(CLEAR_PHOTOS, mClearPhotos)
        outState.putSerializable(NEED_RECOGNIZE, mNeedRecognizeReg)
    }

    /**
     * Three constant field names map to their own properties and return early; any other name goes
     * into metadata, and an empty value removes the key rather than storing it. For example,
     * updateEstField("colour", "") deletes "colour" from metadata.
     */
    fun updateEstField(fieldName: String, value: String) {
        val tuningValue = when (fieldName) {
            "job_number_const" -> {
                mCurEst.jobNumber = value
                return
            }
            "registration_number_const" -> {
                mCurEst.carRegNum = value
                return
            }
            "estimate_message_const" -> {
                mCurEst.estMessage = value
                return
            }
            else -> value
        }
        if (tuningValue.isEmpty()) {
            mCurEst.metadata.remove(fieldName)
        } else {
            mCurEst.metadata[fieldName] = tuningValue
        }
    }

    /**
     * Only PT and ORM are mapped; other EstBoolType values change nothing.
     */
    fun updateBoolFields(varType: EstBoolType, value: Boolean) {
        when (varType) {
            EstBoolType.PT -> mCurEst.isPartsTraderUpload = value
            EstBoolType.ORM -> mCurEst.isOrmUpload = value
            else -> {
            }
        }
    }

    /**
     * Each request code is handled in its own if block. Any exception, such as the estimate no
     * longer being found in storage, is logged and reported as a toast.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == CAPTURE_PHOTO) {
                // A successful system camera shot is attached, saved, and the camera is relaunched
                // right away so the user can keep shooting; a cancel ends that loop and
                // republishes the estimate.
                if (resultCode == Activity.RESULT_OK && mCurPhotoFile != null) {
                    mCurEst.addMediaFile(context, mCurPhotoFile!!)
                    HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
                    runCamera()
                } else {
                    mEstimateLiveData.postValue(mCurEst)
                }
            }

            if (requestCode == ALT_CAMERA || requestCode == ORDERED_PHOTOS) {
                // The alternative and ordered cameras work on the stored estimate by id, so the
                // in-memory object is replaced with the stored one before it is republished.
                mCurEst = HistoryX.getEstimate(context, mCurEst.id)
                        ?: throw Exception("Estimate not found: ${mCurEst.id}")
                mEstimateLiveData.postValue(mCurEst)
                if (resultCode == Activity.RESULT_CANCELED) {
                    val errorMessage = AltCamera.getErrorMessage(data)
                    mNotificationLiveData.value =
                        Event(NotificationInfo(errorMessage, context.getString(R.string.camera_error_title),
                                NotificationType.ALERT, LogLevel.Error))
                }
            }

            // Selected paths return under the "PHOTOS" extra as a string list; a missing list is
            // treated as an error.
            if (requestCode == GALLERY_SELECT && resultCode == Activity.RESULT_OK && data != null) {
                val photos = data.getStringArrayListExtra("PHOTOS")
                        ?: throw Exception("Null photo list")
                EstimateHelpers.registerGalleryPhotos(context, mCurEst, photos.toList())
                mEstimateLiveData.postValue(mCurEst)
            }

            // Signature and APEX come just before upload: even after a cancel, with its toast, the
            // estimate is reloaded from storage and upload is requested.
            if (requestCode == SIGNATURE || requestCode == APEX) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    val message = when (requestCode) {
                        SIGNATURE -> context.getString(R.string.signature_cancel)
                        else -> context.getString(R.string.apex_cancel)
                    }
                    mNotificationLiveData.value = Event(NotificationInfo(message, NotificationType.TOAST))
                }
                mCurEst = HistoryX.getEstimate(context, mCurEst.id)
                        ?: throw Exception("Estimate not found: ${mCurEst.id}")
                mActionLiveData.postValue(Event(EstActivityAction.UPLOAD_EST))
            }
        } catch (e: Exception) {
            processException(e)
            mNotificationLiveData.value = Event(NotificationInfo(context.getString(R.string.activity_result_error), NotificationType.TOAST))
        }
    }

    /**
     * Returns true when the request was dealt with here, either by warning that the network is
     * down or by starting the next step, and false only when there are no media files. With custom
     * mode and the ApexPdf setting both on, the APEX screen opens first and upload follows from
     * its result; otherwise upload is requested at once.
     */
    fun finishCapture(): Boolean {
        if (!NetworkTools.isNetworkAvailable(context)) {
            mNotificationLiveData.value =
                Event(NotificationInfo(context.getString(R.string.missing_internet_connection), NotificationType.ALERT))
            return true
        }
        if (mCurEst.mediaFiles.isEmpty()) {
            return false
        }
        val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
        if (SettingTool.getBoolSetting(context, "ApexPdf", false) && isCustomMode) {
            val intent = ApexActivity.newIntent(context, mCurEst.id)
            mStartActivityLiveData.postValue(Event(StartActivity(intent, APEX)))
        } else {
            mActionLiveData.postValue(Event(EstActivityAction.UPLOAD_EST))
        }
        return true
    }

    /**
     * Needs a FragmentActivity for the uploader. Inside the listener, context means that activity,
     * while the save in onSuccess uses the application context through the qualified this.
     */
    fun uploadEstimate(context: FragmentActivity) {
        val uploader = UploadEstimate(context)
        uploader.setResultlistener(object : UploadEstimate.OnUploadListener {
            override fun onSuccess() {
                // On success vehicleData is cleared before the estimate is stored as HISTORY, the
                // original it was cloned from is removed, and FINISH is sent from the
                // successfulUpload callback.
                mCurEst.vehicleData = ""
                HistoryX.saveEstimate(this@EstimateViewModel.context, mCurEst, EstHistoryType.HISTORY)
                deleteOriginalEstimate()
                EstimateHelpers.successfulUpload(context) {
                    mActionLiveData.value = Event(EstActivityAction.FINISH)
                }
            }

            override fun onError(ex: Exception) {
                // On failure the estimate is marked uploadFail and kept UNSENT, then republished
                // with the error shown.
                mCurEst.uploadFail = true
                HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
                mEstimateLiveData.postValue(mCurEst)
                mNotificationLiveData.value = Event(NotificationInfo(ex))
            }
        })
        uploader.loginContext = context
        uploader.initProgress()
        uploader.uploadMain(mCurEst)
    }

    /**
     * Shows a progress dialog, then on a worker thread clears the share folder, encodes the files,
     * saves, and builds one URI per media file. Everything sent from that thread uses postValue,
     * since it is not the main thread.
     */
    fun prepareSharing() {
        if (mCurEst.mediaFiles.isEmpty()) {
            mNotificationLiveData.value =
                Event(NotificationInfo(context.getString(R.string.empty_share_list), NotificationType.TOAST))
            return
        }
        mNotificationLiveData.value =
            Event(NotificationInfo(context.getString(R.string.wait_text), NotificationType.PROGRESS_DIALOG, false))

        Thread(Runnable {
            try {
                FileHelpers.deleteDirectory(FileHelpers.getShareFolder(context))
                mCurEst.encodeFiles(context)
                HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
                val tuningFiles = ArrayList(mCurEst.mediaFiles
                    .map { EstimateHelpers.getBitmapUri(context, it.filePath) })

                // Posted with the flag true both here and in the catch block, before the share
                // intent or error is sent, as the counterpart of the progress notification posted
                // with false above.
                mNotificationLiveData.postValue(Event(NotificationInfo("", NotificationType.PROGRESS_DIALOG, true)))
                // The list is empty only if mapping yielded no URIs, which results in an error
                // alert instead of a share intent.
                if (!tuningFiles.isEmpty()) {
                    val shareIntent = EstimateHelpers.createShareIntent(context, tuningFiles)
                    mStartActivityLiveData.postValue(Event(StartActivity(shareIntent, WITHOUT_RESULT)))
                } else {
                    mNotificationLiveData.postValue(
                        Event(NotificationInfo(
                            context.getString(R.string.empty_share_list_error),
                            NotificationType.ALERT,
                            LogLevel.Error
                        )))
                }
            } catch (e: Exception) {
                mNotificationLiveData.postValue(Event(NotificationInfo("", NotificationType.PROGRESS_DIALOG, true)))
                mEstimateLiveData.postValue(mCurEst)
                processException(e)
                mNotificationLiveData.postValue(
                    Event(NotificationInfo(context.getString(R.string.share_error), NotificationType.TOAST)))
            }
        }).start()
    }

    /**
     * Opens the preview gallery only when media files exist; otherwise an error alert is shown.
     */
    fun startViewingPhotos() {
        if (mCurEst.mediaFiles.isNotEmpty()) {
            val photos = mCurEst.getPreviewList(context)
            val photoIntent = PhotoGalleryActivity.newIntent(context, photos)
            mStartActivityLiveData.postValue(Event(StartActivity(photoIntent, WITHOUT_RESULT)))
        } else {
            val galleryError = context.getString(R.string.gallery_no_image)
            mNotificationLiveData.value =
                Event(NotificationInfo(galleryError, NotificationType.ALERT, LogLevel.Error))
        }
    }

    /**
     * Clears history photos once if needed and saves before launching, since the alternative
     * cameras read the estimate back from storage by id.
     */
    fun startPhotoCapture() {
        try {
            clearEstimatePhotos()
            HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
            runCamera()
        } catch (e: Exception) {
            processException(e)
            mNotificationLiveData.value = Event(NotificationInfo(e))
        }
    }

    /**
     * Multi-select with a limit of 50 photos; the result arrives as GALLERY_SELECT in
     * onActivityResult.
     */
    fun selectFromGallery() {
        clearEstimatePhotos()
        val galleryConfig = GalleryConfig.Build()
            .limitPickPhoto(50)
            .singlePhoto(false)
            .build()
        val galleryIntent = Intent(context, GalleryActivity::class.java).apply {
            putExtra("GALLERY_CONFIG", galleryConfig)
        }
        mStartActivityLiveData.postValue(Event(StartActivity(galleryIntent, GALLERY_SELECT)))
    }

    /**
     * Compares the edited copy with the stored original: any difference asks the user through
     * FINISH_DIALOG, and no difference deletes the copy and finishes. When mOriginalId is -1,
     * setStaticFields is applied to the loaded estimate first, as getEstimate does for mCurEst. If
     * loading fails, the screen still finishes after an error toast.
     */
    fun tryFinish() {
        try {
            val original = HistoryX.getEstimate(context, mOriginalId)
                    ?: throw Exception("Estimate not found: $mOriginalId")
            if (mOriginalId == -1L) {
                EstimateHelpers.setStaticFields(context, original, estType)
            }
            if (!mCurEst.equals(original)) {
                mActionLiveData.value = Event(EstActivityAction.FINISH_DIALOG)
            } else {
                deleteCurrentEstimate()
                mActionLiveData.value = Event(EstActivityAction.FINISH)
            }
        } catch (e: Exception) {
            mNotificationLiveData.value = Event(NotificationInfo(context.getString(R.string.error_on_save), NotificationType.TOAST))
            processException(e)
            mActionLiveData.value = Event(EstActivityAction.FINISH)
        }
    }

    /**
     * Saving keeps the copy as UNSENT and removes the original it came from; discarding deletes
     * the copy. In both cases the screen finishes.
     */
    fun finishDialogResult(save: Boolean) {
        if (save) {
            HistoryX.saveEstimate(context, mCurEst, EstHistoryType.UNSENT)
            deleteOriginalEstimate()
        } else {
            deleteCurrentEstimate()
        }
        mActionLiveData.value = Event(EstActivityAction.FINISH)
    }

    /**
     * Runs on every resume. The recognition camera launches at most once per session, only for NEW
     * history type when the setting and checkRecognizeReg allow it; the flag is cleared before
     * launch so later resumes skip it. A fresh receiver is registered each time and removed in
     * disconnectListener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {
        try {
            if (mNeedRecognizeReg && mHistoryType == EstHistoryType.NEW
                && EstimateHelpers.checkRecognizeReg(context, mCurEst, estType)
            ) {
                val isOrderedTake = SettingTool.getBoolSetting(context, "IsOrderedTake", false)
                val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode")
                val recognizeVehicle = estType == EstimateActivityType.NEW_ESTIMATE

                mNeedRecognizeReg = false
                // Ordered capture in custom mode uses OrderedPhotos with the extra true argument;
                // otherwise RegistrationCamera is used, with vehicle recognition requested only
                // for NEW_ESTIMATE.
                val intent = if (isOrderedTake && isCustomMode) {
                    OrderedPhotos.newIntent(context, mCurEst.id, true)
                } else {
                    RegistrationCamera.newIntent(context, mCurEst.id, recognizeVehicle)
                }
                mStartActivityLiveData.postValue(Event(StartActivity(intent, ALT_CAMERA)))
            }
            mReceiver = createReceiver()
            context.registerReceiver(mReceiver, IntentFilter("com.valraria.weestimate.RECOGNITION_NUMBER"))
        } catch (e: Exception) {
            processException(e)
        }
    }

    /**
     * Unregisters the receiver from connectListener and nulls it, so a second pause does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        try {
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver)
                mReceiver = null
            }
        } catch (e: Exception) {
            processException(e)
        }
    }

    /**
     * A bundle holding EST_ID means a restore: the saved working copy is loaded and published.
     * Otherwise the intent id names the original, whose id is remembered; HISTORY estimates are
     * marked for photo clearing, and a clone is made on a background thread that publishes when
     * done. On failure an alert is shown and mCurEst becomes an empty UEstimate.
     */
    private fun getEstimate(bundle: Bundle?, intent: Intent) {
        try {
            var isLoad = false
            val estId = if (bundle == null || bundle.getSerializable(EST_ID) == null) {
                intent.getLongExtra(EXTRA_EST_ID, -1)
            } else {
                isLoad = true
                bundle.getLong(EST_ID, -1)
            }
            mCurEst = HistoryX.getEstimate(context, estId) ?: throw Exception("Estimate not found: $estId")
            EstimateHelpers.setStaticFields(context, mCurEst, estType)
            tuningScanEst(mCurEst)

            if (!isLoad) {
                mClearPhotos = mHistoryType == EstHistoryType.HISTORY
                mOriginalId = estId
                cloneEstimate(context)
            } else {
                mEstimateLiveData.postValue(mCurEst)
            }
        } catch (e: Exception) {
            processException(e)
            mNotificationLiveData.value =
                Event(NotificationInfo(context.getString(R.string.fail_find_est), NotificationType.ALERT, LogLevel.Error))
            mCurEst = UEstimate()
        }
    }

    /**
     * Keeps the scan flag and screen type consistent. A stored scan upgrades REPAIR to SCAN and
     * CUSTOM_PHOTO to CUSTOM_SCAN; otherwise the flag follows the type, so isScan false with
     * estType SCAN sets isScan to true.
     */
    private fun tuningScanEst(estimate: UEstimate) {
        if (estimate.isScan) {
            estType = when (estType) {
                EstimateActivityType.REPAIR -> EstimateActivityType.SCAN
                EstimateActivityType.CUSTOM_PHOTO -> EstimateActivityType.CUSTOM_SCAN
                else -> estType
            }
        } else {
            estimate.isScan = estType == EstimateActivityType.SCAN || estType == EstimateActivityType.CUSTOM_SCAN
        }
    }

    /**
     * Clones off the main thread; finally publishes the estimate even when cloning throws.
     */
    private fun cloneEstimate(context: Context) {
        Thread(object : Runnable {
            override fun run() {
                try {
                    mCurEst.clone(context)
                } catch (e : Exception) {
                    processException(e)
                } finally {
                    mEstimateLiveData.postValue(mCurEst)
                }
            }
        }).start()
    }

    /**
     * The alternative path is taken when the custom camera setting is on (default true) or when
     * ordered capture and custom mode are both on, and in that case ordered capture decides the
     * intent. Otherwise a media path is created for the system camera; without camera permission a
     * warning is logged and shown instead.
     */
    private fun runCamera() {
        val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        val isCustomCamera = SettingTool.getBoolSetting(context, "IsCustomCamera", true)
        val isOrderedCapture = SettingTool.getBoolSetting(context, "IsOrderedTake", false)

        if (isCustomCamera || isOrderedCapture && isCustomMode) { // Alternative camera handler
            val intent = if (isOrderedCapture && isCustomMode) {
                OrderedPhotos.newIntent(context, mCurEst.id)
            } else {
                AltCamera.newIntent(context, mCurEst.id)
            }

            mStartActivityLiveData.postValue(Event(StartActivity(intent, ALT_CAMERA)))
        } else { // Default camera handler
            mCurPhotoFile = MediaFile.createMediaPath(context, mCurEst)
            if (mCurPhotoFile != null) {
                if (EstimateHelpers.checkCameraPermission(context)) {
                    val intent = EstimateHelpers.createAndroidCameraIntent(context, mCurPhotoFile!!)
                    mStartActivityLiveData.postValue(Event(StartActivity(intent, CAPTURE_PHOTO)))
                } else {
                    ExceptionHandler.processException(context, SecurityException("Permission Denial: starting Intent. "), LogLevel.Warning)
                    mNotificationLiveData.value = Event(
                        NotificationInfo(context.getString(R.string.default_camera_permission_error),
                            NotificationType.ALERT,
                            LogLevel.Warning))
                }
            } else {
                mNotificationLiveData.value =
                    Event(NotificationInfo(context.getString(R.string.cannot_create_folder), NotificationType.ALERT, LogLevel.Error))
            }
        }
    }

    /**
     * One-shot: photos are cleared only the first time after a HISTORY estimate is loaded.
     */
    private fun clearEstimatePhotos() {
        if (mClearPhotos) {
            mCurEst.clean(context)
            mClearPhotos = false
        }
    }

    /**
     * Deletes the stored estimate this session was cloned from, only when one exists and the
     * history type is UNSENT; a missing original is skipped.
     */
    internal fun deleteOriginalEstimate() {
        try {
            if (mOriginalId != -1L && mHistoryType == EstHistoryType.UNSENT) {
                val original = HistoryX.getEstimate(context, mOriginalId)
                if (original != null) {
                    original.clean(context)
                    HistoryX.deleteEstimate(context, original.id, false)
                }
            }
        } catch (e: Exception) {
            processException(e)
        }
    }

    private fun deleteCurrentEstimate() {
        try {
            mCurEst.clean(context)
            HistoryX.deleteEstimate(context, mCurEst.id, false)
        } catch (e: Exception) {
            processException(e)
        }
    }

    /**
     * Each broadcast updates mCurEst from the recognition intent and republishes it; errors are
     * logged instead of escaping onReceive.
     */
    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                try {
                    EstimateHelpers.parseRecognition(context, intent, mCurEst)
                    mEstimateLiveData.postValue(mCurEst)
                } catch (e: Exception) {
                    ExceptionHandler.processException(context, e)
                }
            }
        }
    }

    internal fun processException(e: Exception) {
        ExceptionHandler.processException(context, e)
    }

    /**
     * Application context, so the view model holds no activity reference.
     */
    internal val context
        get() = getApplication<Application>().applicationContext

    companion object {
        private const val EXTRA_EST_TYPE = "com.valraria.weestimate.main.est_type"
        private const val EXTRA_EST_ID = "com.valraria.weestimate.main.est_id"
        private const val EXTRA_HISTORY_TYPE = "com.valraria.weestimate.main.history_type"

        /**
         * Builds the launch intent whose extras start and getEstimate read back.
         */
        fun newIntent(context: Context, estType: EstimateActivityType, estId: Long, historyType: EstHistoryType): Intent {
            return Intent(context, EstimateActivity::class.java).apply {
                putExtra(EXTRA_EST_ID, estId)
                putExtra(EXTRA_EST_TYPE, estType)
                putExtra(EXTRA_HISTORY_TYPE, historyType)
            }
        }
    }
}
