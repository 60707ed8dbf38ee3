/*
 * This screen shows an estimate and passes the user's input to EstimateViewModel, which holds the
 * logic. onCreate gets the view model, registers it as a lifecycle observer, subscribes to its
 * LiveData and starts it with the saved state and the intent. It then builds one CustomEditText
 * per meta template and wires up the switches and buttons. The view model sends the estimate,
 * activities to start, screen actions and notifications through LiveData. Edits, choices and
 * activity results go back through its update and result methods. mFilling is shared by
 * showEstimate and the listeners so that filling the widgets does not write back into the model.
 */
package com.valraria.weestimate.main

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.StackView
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.valraria.weestimate.main.adapters.StackViewAdapter
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.TooltipManager
import com.valraria.weestimate.main.helpers.TutorialMetods
import com.valraria.weestimate.main.types.Country
import com.valraria.weestimate.main.types.EstActivityAction
import com.valraria.weestimate.main.types.EstBoolType
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.NotificationInfo
import com.valraria.weestimate.main.types.NotificationType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.viewmodel.EstimateViewModel
import com.valraria.weestimate.olddesign.ui.CustomEditText

/**
 * The screen of EstimateViewModel: the estimate's fields, its photos, capture, gallery import,
 * sharing and upload. The view model holds the logic; this class shows its state and passes the
 * user's input on.
 */
class EstimateActivity : AppCompatActivity() {

    private lateinit var mViewModel: EstimateViewModel
    private lateinit var mTakePhotoBtn: Button
    private lateinit var mStackView: StackView
    private lateinit var mPtSwitch: Switch
    private lateinit var mOrmSwitch: Switch
    /**
     * Holds one editor per meta template, in the order createFields added them. showEstimate
     * matches each editor to a value by its template name.
     */
    private val mFields = ArrayList<CustomEditText>()
    /**
     * The progress dialog on screen, if there is one. PROGRESS_DIALOG notifications replace or
     * clear it, and onDestroy dismisses it.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * True while the fields are filled from the estimate, so the text watchers do not write the
     * same values back.
     */
    private var mFilling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_estimate)
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar_toolbar_est)!!)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mTakePhotoBtn = findViewById<Button>(R.id.take_photo)!!
        mStackView = findViewById<StackView>(R.id.stack_view)!!
        mPtSwitch = findViewById<Switch>(R.id.pt_upload_switch)!!
        mOrmSwitch = findViewById<Switch>(R.id.orm_upload_switch)!!

        mViewModel = ViewModelProviders.of(this).get(EstimateViewModel::class.java)
        lifecycle.addObserver(mViewModel)
        createObservers()
        // The view model is started before the title and the fields are built, because both read
        // its estType.
        mViewModel.start(savedInstanceState, intent)

        setTitle(getTitleId(mViewModel.estType))
        createFields()
        initUiElements()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not only the first.
        TutorialMetods.estStartTutorial(this, mTakePhotoBtn)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view model adds its own state to the bundle, and start receives that bundle again
        // after recreation.
        mViewModel.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        GenHelpers.dismissProgress(this, mProgressDialog)
        mProgressDialog = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on unfiltered, so the view model has to interpret each request
        // code itself.
        mViewModel.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back does not close the screen directly. In this class, finish() is called only when
        // actionLiveData delivers FINISH.
        mViewModel.tryFinish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.estimate_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button takes the same route as back.
                mViewModel.tryFinish()
                return true
            }
            R.id.action_take_photo -> {
                photoTypeDialog()
                return true
            }
            R.id.action_share -> {
                mViewModel.prepareSharing()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createFields() {
        val container = findViewById<LinearLayout>(R.id.meta_tpl_container)!!
        // Creates one editor per template returned for this estimate type; an empty list leaves
        // the container empty.
        for (metaTpl in EstimateHelpers.getFields(this, mViewModel.estType)) {
            val editText = CustomEditText(this, metaTpl, false)
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // After every change, the field's whole text is written to the estimate under
                    // the template's name. This is skipped while showEstimate is filling the
                    // fields.
                    if (!mFilling) mViewModel.updateEstField(metaTpl.name, s.toString())
                }
            })
            container.addView(editText)
            mFields.add(editText)
        }
    }

    private fun initUiElements() {
        // As on the old estimate screen, the PartsTrader and ORM uploads are offered only in New
        // Zealand.
        if (SettingTool.getCountry(this) != Country.NEW_ZEALAND) {
            // Outside New Zealand the whole upload section is hidden, so neither switch can be
            // changed.
            findViewById<View>(R.id.upload_layout)!!.visibility = View.GONE
        }
        // Like the text fields, the switches report only changes the user makes, not changes made
        // while filling.
        mPtSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!mFilling) mViewModel.updateBoolFields(EstBoolType.PT, isChecked)
        }
        mOrmSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!mFilling) mViewModel.updateBoolFields(EstBoolType.ORM, isChecked)
        }
        mTakePhotoBtn.setOnClickListener { photoTypeDialog() }
        findViewById<Button>(R.id.estimate_send_btn)!!.setOnClickListener {
            // false means the estimate has no photos yet: point at the photo button.
            if (!mViewModel.finishCapture()) {
                TooltipManager.simpleTooltip(this, mTakePhotoBtn)
            }
        }
    }

    private fun photoTypeDialog() {
        // The click handler depends on this order: index 0 takes a photo, and any other index goes
        // to the gallery.
        val items = arrayOf(getString(R.string.action_take_photo), getString(R.string.action_choose_gallery_photo))
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_dialog_title))
                .setItems(items) { _, which ->
                    if (which == 0) mViewModel.startPhotoCapture() else mViewModel.selectFromGallery()
                }
                .show()
    }

    private fun showEstimate(estimate: UEstimate) {
        // setText and isChecked call the listeners immediately. Without this flag, every filled
        // value would go straight back to the model as if the user had entered it.
        mFilling = true
        for (field in mFields) {
            val name = field.metaTpl.name
            // The three constant names map to the estimate's own properties. Every other template
            // reads its metadata entry, and a missing key gives an empty string.
            val value = when (name) {
                "job_number_const" -> estimate.jobNumber
                "registration_number_const" -> estimate.carRegNum
                "estimate_message_const" -> estimate.estMessage
                else -> estimate.metadata[name] ?: ""
            }
            // The text is replaced only when it differs. When the user types "AB", the model
            // publishes "AB" back, the values match, and the field the user is editing is left
            // alone.
            if (field.text.toString() != value) field.setText(value)
        }
        mPtSwitch.isChecked = estimate.isPartsTraderUpload
        mOrmSwitch.isChecked = estimate.isOrmUpload
        mFilling = false

        // Each published estimate gets a new adapter built from its preview list. Tapping a
        // preview asks the model to open the photo viewer.
        mStackView.adapter = StackViewAdapter(this, estimate.getPreviewList(this)) {
            mViewModel.startViewingPhotos()
        }
    }

    private fun createObservers() {
        // A null estimate leaves the screen as it was.
        mViewModel.estimateLiveData.observe(this, Observer { estimate ->
            if (estimate != null) showEstimate(estimate)
        })

        mViewModel.startActivityLiveData.observe(this, Observer { event ->
            val start = event?.getContentIfNotHandled() ?: return@Observer
            // Events whose content comes back null are skipped.
            try {
                startActivityForResult(start.intent, start.requestCode)
            } catch (e: Exception) {
                mViewModel.processException(e)
                GenHelpers.showAlert(this, getString(R.string.can_not_open_activity))
            }
        })

        mViewModel.actionLiveData.observe(this, Observer { event ->
            when (event?.getContentIfNotHandled()) {
                // The upload is given this activity as its context.
                EstActivityAction.UPLOAD_EST -> mViewModel.uploadEstimate(this)
                EstActivityAction.FINISH_DIALOG -> saveDialog()
                EstActivityAction.FINISH -> finish()
                null -> {
                }
            }
        })

        mViewModel.notificationLiveData.observe(this, Observer { event ->
            val info = event?.getContentIfNotHandled() ?: return@Observer
            showNotification(info)
        })
    }

    private fun saveDialog() {
        // Save sends true and Discard sends false. There is no cancel listener, so closing the
        // dialog another way sends nothing and the screen stays open.
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.save_dialog))
                .setPositiveButton(getString(R.string.save_btn)) { _, _ -> mViewModel.finishDialogResult(true) }
                .setNegativeButton(getString(R.string.discard_btn)) { _, _ -> mViewModel.finishDialogResult(false) }
                .show()
    }

    private fun showNotification(info: NotificationInfo) {
        when (info.type) {
            NotificationType.ALERT -> {
                val exception = info.exception
                // An attached exception takes precedence, and the text and title are then ignored.
                if (exception != null) GenHelpers.showErrorAlert(this, exception)
                else GenHelpers.showAlert(this, info.text, info.title)
            }
            NotificationType.TOAST -> GenHelpers.showToast(this, info.text)
            NotificationType.PROGRESS_DIALOG -> {
                // The old dialog is always dismissed first, so at most one is open. With hide set,
                // nothing replaces it; otherwise a new indeterminate dialog opens that the user
                // cannot cancel.
                GenHelpers.dismissProgress(this, mProgressDialog)
                mProgressDialog = if (info.hide) null else ProgressDialog.show(this, null, info.text, true, false)
            }
            // The snackbar is anchored to the photo stack view.
            NotificationType.SNACKBAR -> Snackbar.make(mStackView, info.text, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * The when covers every estimate type, so adding a type needs a title here.
     */
    private fun getTitleId(estType: EstimateActivityType): Int {
        return when (estType) {
            EstimateActivityType.NEW_ESTIMATE -> R.string.title_new_estimate
            EstimateActivityType.REPAIR -> R.string.title_repair
            EstimateActivityType.SCAN -> R.string.title_scan
            EstimateActivityType.CUSTOM_PHOTO -> R.string.title_custom_photo
            EstimateActivityType.CUSTOM_SCAN -> R.string.title_custom_scan
        }
    }

    companion object {
        /**
         * A new estimate is given id -1 and history type NEW.
         */
        fun newIntent(context: Context, estType: EstimateActivityType): Intent {
            return EstimateViewModel.newIntent(context, estType, -1, EstHistoryType.NEW)
        }

        fun newIntent(context: Context, estType: EstimateActivityType, estId: Long, historyType: EstHistoryType): Intent {
            return EstimateViewModel.newIntent(context, estType, estId, historyType)
        }
    }
}
