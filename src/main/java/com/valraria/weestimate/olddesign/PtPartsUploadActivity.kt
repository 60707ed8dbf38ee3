/*
 * Collects a vehicle registration, claim number, sponsor choice and a list of part description and
 * quantity rows, then sends them to a remote job endpoint as a create request followed by a move
 * request. Startup fetches the sponsor list on a worker thread and fills the spinner on the main
 * thread, while the editable rows are built in code and kept in step with uploadParts. When
 * credentials are missing or the server returns error code 201, a login screen opens, and
 * onActivityResult retries either the sponsor fetch or the upload according to gettingSponsors.
 * The caller gets RESULT_OK, RESULT_CANCELED, or ERROR with an "error" extra.
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.ServiceExtType
import com.valraria.weestimate.main.upload.UploadMethods
import com.valraria.weestimate.olddesign.databinding.PtpartsuploadBinding

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class PtPartsUploadActivity : Activity(), View.OnClickListener {
    /**
     * Parts added so far, in the same order as their table rows and their 1-based PartIdentifier
     * values; partBtnClick removes entries and addPart appends them.
     */
    private val uploadParts: ArrayList<PartRow> = ArrayList()
    /**
     * Sponsor codes built by parseSponsors in the same loop as the spinner labels, so a spinner
     * position is also an index into this list.
     */
    private lateinit var sponsorsCode: ArrayList<String>
    private lateinit var etDesc: EditText
    private lateinit var etQuantity: EditText
    private lateinit var progress: ProgressDialog
    private lateinit var btnAdd: View
    private val ptFullUrl = WeServerRequest.BaseServerUrl + WeServerRequest.PtJob
    private lateinit var context: Activity
    private var customerName: String = ""
    /**
     * True from the start of getSponsors until it succeeds; onActivityResult reads it to decide
     * which request a login should retry.
     */
    private var gettingSponsors = false
    /**
     * Set once the create request succeeds, so a retry after login or a failed move skips creating
     * a second job and only repeats the move.
     */
    private var createdJobId: String? = null
    private lateinit var spinSponsors: Spinner
    private lateinit var bind: PtpartsuploadBinding

    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so the worker-thread lambdas can reach the activity for dialogs, toasts and
        // startActivityForResult.
        context = this
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // Inflate and grab the root from the binding
        bind = PtpartsuploadBinding.inflate(layoutInflater)
        setContentView(bind.root)

        val args: Bundle? = intent.extras
        initializeComponents(args)
    }

    override fun onClick(view: View) {
        // Back cancels, Send validates and uploads, the add button adds a row, and any other
        // clicked view is taken to be a row's remove button, whose id was generated in addToTable.
        val id: Int = view.id
        if (id == R.id.btnBack) {
            setResult(RESULT_CANCELED, Intent())
            finish()
        } else if (id == R.id.btnSend) {
            if (validateInputs()) sendToPartsTrader()
        } else if (id == R.id.btnAdd) addPart() else partBtnClick(
            view.id
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GET_LOGIN -> {
                // A login result with no Intent is ignored unless sponsors are still loading, so a
                // cancelled login during upload leaves the screen open.
                if(data == null && !gettingSponsors) return
                if (resultCode == RESULT_OK) {
                    // Sponsor loading takes priority: while gettingSponsors is true, the upload is
                    // not retried even if both were pending.
                    if (gettingSponsors) getSponsors() else sendToPartsTrader()
                } else if (gettingSponsors) {
                    setResult(RESULT_CANCELED, Intent())
                    finish()
                }
            }
        }
    }

    /**
     * Finds the clicked remove button, then its TableRow through the row's generated id, drops the
     * matching PartRow by button identity, and removes the row from the table.
     */
    private fun partBtnClick(buttonId: Int) {
        val butRemove: ImageButton = findViewById(buttonId)
        val partRow: TableRow? = findViewById<View>((butRemove.parent as View).id) as TableRow?
        if (partRow != null) {
            for (part: PartRow in uploadParts) {
                if (part.removeBtn == butRemove) {
                    // The loop breaks right after the remove, so the list is not iterated again
                    // after it changes.
                    uploadParts.remove(part)
                    break
                }
            }
            bind.displayLinear.removeView(partRow)
        }
    }

    private fun addPart() {
        if (checkPartInputs()) {
            val desc: String = etDesc.text.toString()
            val qty: String = etQuantity.text.toString()

            val upload = PartRow(desc, qty, false, this)
            uploadParts.add(upload)
            // The list index doubles as the table position, which keeps the add row last. For
            // example, with parts A and B the table holds A, B, Add; adding C gives index 2 and
            // inserts it before Add.
            addToTable(upload, uploadParts.indexOf(upload), false)

            etDesc.setText("")
            etQuantity.setText("")
            etDesc.requestFocus()
        }
    }

    /**
     * Builds one TableRow from a PartRow's editors plus either its add or its remove button;
     * needAdd must match the flag the PartRow was built with, since only that button exists.
     */
    private fun addToTable(upload: PartRow, indexNumber: Int, needAdd: Boolean) {
        val ll: TableLayout = findViewById(R.id.displayLinear)
        val rowParams = TableLayout.LayoutParams(
            TableLayout.LayoutParams.WRAP_CONTENT,
            TableLayout.LayoutParams.WRAP_CONTENT
        )
        rowParams.setMargins(0, 0, 0, Helpers.dpToPixel(context, 5))

        // Table Row
        val tr = TableRow(context)
        tr.layoutParams = rowParams
        tr.addView(upload.description)
        tr.addView(upload.quantity)
        tr.id = Helpers.generateViewId()

        if (needAdd) {
            tr.addView(upload.addBtn)
            upload.addBtn.setOnClickListener(this)
            // Giving the add button the btnAdd id is what lets onClick route it to addPart.
            upload.addBtn.id = R.id.btnAdd
        } else {
            tr.addView(upload.removeBtn)
            upload.removeBtn.setOnClickListener(this)
            // A fresh id per remove button lets partBtnClick find the exact button, and through
            // its parent, the row.
            upload.removeBtn.id = Helpers.generateViewId()
        }

        ll.addView(tr, indexNumber)
    }

    private fun initializeComponents(args: Bundle?) {
        // The sponsor fetch starts first and fills the spinner later on the main thread; the rows
        // below are built meanwhile.
        getSponsors()

        // add part row
        val partRow = PartRow("", "", true, this)
        addToTable(partRow, 0, true)

        // The add row's own editors serve as the input fields, so addPart reads and clears them in
        // place.
        this.btnAdd = partRow.addBtn

        // Buttons
        bind.btnBack.setOnClickListener(this)
        bind.btnSend.setOnClickListener(this)
        btnAdd.setOnClickListener(this)

        // Edit Texts
        etDesc = partRow.description
        etDesc.requestFocus()
        etQuantity = partRow.quantity

        // Registration and claim number are prefilled from the launching Intent; a missing
        // CustomerName becomes an empty owner name in the job.
        if (args != null) {
            val regNmb = args.getString("RegistrationNumber")
            val claimNmb = args.getString("ClaimNumber")
            customerName = args.getString("CustomerName") ?: ""

            // set inputs
            bind.etRegNmb.setText(regNmb)
            bind.etClaimNmb.setText(claimNmb)
        }
    }

    private fun checkPartInputs(): Boolean {
        // The quantity field accepts only number input, so this check, plus its emptiness, is what
        // createJson relies on when it calls toInt.
        if (etDesc.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Description")
            return false
        }

        if (etQuantity.text.toString().isEmpty()) {
            GenHelpers.showToast(this, "Please enter a Quantity")
            return false
        }
        return true
    }

    private fun validateInputs(): Boolean {
        if (bind.etRegNmb.text.toString().isEmpty()) {
            GenHelpers.showToast(this, "Please enter a Registration Number")
            return false
        }

        // A claim number is required only for a non-default sponsor; with the default, where
        // getSponsorCode returns an empty string, it may stay blank.
        if (bind.etClaimNmb.text.toString().isEmpty() && getSponsorCode().isNotEmpty()) {
            GenHelpers.showToast(this, "Please enter a Claim Number")
            return false
        }

        if (uploadParts.isEmpty()) {
            GenHelpers.showToast(this, "Please add part")
            return false
        }
        return true
    }

    /**
     * <code>getSponsorCode</code> returns the code of the sponsor selected in the spinner.
     * The default `Partstrader` code and an empty sponsor list both give an empty string.
     *
     * @return sponsor code, or an empty string
     */
    private fun getSponsorCode(): String {
        // With codes [X, Y] and spinner position 1, this gives Y. spinSponsors is assigned only by
        // addSponsToSpin, so this path expects the spinner to have been filled.
        val sponsorCode = if (sponsorsCode.isNotEmpty())
            sponsorsCode[spinSponsors.selectedItemPosition]
        else ""

        return if (sponsorCode != "Partstrader") sponsorCode
        else ""
    }

    /**
     * Wraps the job data, with one entry per part row, inside an envelope that carries the account
     * code, stored login settings, the test-URL flag, the createJob request name and version "1".
     * Any exception is reported and rethrown to the upload thread.
     */
    private fun createJson(): JSONObject {
        val completeJson = JSONObject()
        val jsonData = JSONObject()
        val partsArr = JSONArray()

        try {
            var piIndex = 1

            // build parts array
            for (row: PartRow in uploadParts) {
                val part = JSONObject()
                part.put("PartIdentifier", piIndex.toString())
                part.put("Description", row.description.text.toString())
                // The quantity is sent as an integer; text too large for an Int throws here and
                // ends in asyncErrorCheck through the rethrow.
                part.put("Quantity", row.quantity.text.toString().toInt())
                partsArr.put(part)
                piIndex++
            }

            // Ten random characters, uppercased; sendToPartsTrader later reads this value back
            // from the JSON to use as createdJobId.
            val jobIdentifier = Helpers.randomString(10).uppercase(Locale.getDefault()) // uppercase value for JobIdentifier
            jsonData.put("JobIdentifier", jobIdentifier)
            jsonData.put("VehicleRegistrationNumber", bind.etRegNmb.text.toString())
            jsonData.put("VehicleOwnerName", customerName)
            jsonData.put("InsurerCode", getSponsorCode())
            jsonData.put("ClaimNumber", bind.etClaimNmb.text.toString())
            jsonData.put("Parts", partsArr)

            completeJson.put("accCode", SettingTool.getAccountCode(this))
            completeJson.put("userName", SettingTool.getSetting(this, "PartsTraderLogin"))
            completeJson.put("password", SettingTool.getSetting(this, "PartsTraderPassword"))
            completeJson.put("usePtTestUrl", SettingTool.getBoolSetting(context, "UsePtTestUrl", false))
            completeJson.put("request", "createJob")
            completeJson.put("data", jsonData)
            completeJson.put("v", "1")
        } catch (e: Exception) {
            ExceptionHandler.sendException(this, e)
            throw e
        }

        return completeJson
    }

    /**
     * Builds the same envelope without job data: a null id requests the sponsor list with empty
     * data, and a non-null id requests moveJob with the id as data.
     */
    private fun createShortJson(jobIdentifier: String?): JSONObject {
        val jsonData = JSONObject()

        try {
            jsonData.put("accCode", SettingTool.getAccountCode(this))
            jsonData.put("userName", SettingTool.getSetting(this, "PartsTraderLogin"))
            jsonData.put("password", SettingTool.getSetting(this, "PartsTraderPassword"))
            jsonData.put("usePtTestUrl", SettingTool.getBoolSetting(context, "UsePtTestUrl", false))
            jsonData.put("request", if (jobIdentifier != null) "moveJob" else "getSponsors")
            jsonData.put("data", jobIdentifier ?: "")
            jsonData.put("v", "1")
        } catch (e: Exception) {
            // The exception is reported but not rethrown, so a partly filled object is still
            // returned and sent.
            ExceptionHandler.sendException(this, e)
        }

        return jsonData
    }

    private fun addSponsToSpin(sponsorsArr: ArrayList<String>) {
        spinSponsors = findViewById(R.id.spinner)
        val spinAdapter: ArrayAdapter<String> = ArrayAdapter(
            this,
            R.layout.spinner_item,
            android.R.id.text1,
            sponsorsArr
        )
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinSponsors.adapter = spinAdapter
        // Preselects the default sponsor label when it is in the list; otherwise the spinner keeps
        // position 0.
        val position: Int = spinAdapter.getPosition("Open Market - Collision")
        if (position >= 0)
            spinSponsors.setSelection(position)
    }

    /**
     * Runs on the sponsor worker thread. It fills sponsorsCode and the label list from a JSON
     * array of objects with code and name, and posts the spinner update to the main looper.
     */
    private fun parseSponsors(strJson: String) {
        val sponsorsArr: ArrayList<String> = ArrayList()
        sponsorsCode = ArrayList()
        try {
            if (strJson.isNotEmpty()) {
                val sponsors = JSONArray(strJson)
                for (i in 0 until sponsors.length()) {
                    // Inner json object
                    val sponObj = sponsors.getJSONObject(i)
                    sponsorsCode.add(sponObj.getString("code"))
                    sponsorsArr.add(sponObj.getString("name"))
                }
            }
        } catch (e: Exception) {
            ExceptionHandler.sendException(this, e)
            GenHelpers.showToast(this, "Cannot get sponsors")
            setResult(RESULT_CANCELED, Intent())
            finish()
        }
        // When nothing was parsed, one default code and label pair is added, so the spinner and
        // the code list are not empty.
        if (sponsorsArr.size == 0) {
            sponsorsCode.add("Partstrader")
            sponsorsArr.add("Open Market - Collision")
        }

        Handler(Looper.getMainLooper()).post {
            addSponsToSpin(sponsorsArr)
        }
    }

    /**
     * On a worker thread it checks credentials, creates the job unless createdJobId is set, then
     * sends the move request; the activity finishes with RESULT_OK only after the move succeeds.
     */
    private fun sendToPartsTrader() {
        if (!checkNetwork()) return
        progress = ProgressDialog.show(context, null, "Uploading Parts...", true, false)

        Thread(Runnable {
            try {
                val usePtService: Boolean? = UploadMethods.checkCredentials(context, ServiceExtType.PartsTrader)
                if (usePtService!!) {
                    val createJson: JSONObject = createJson()
                    // A job already created by an earlier attempt is only moved.
                    val strResponse: String = if (createdJobId == null) NetworkTools.httpPostJson(ptFullUrl, createJson.toString()) else ""
                    // When the job already exists, the empty response is never parsed, because the
                    // first operand short-circuits.
                    if (createdJobId != null || checkResponse(strResponse)) {
                        createdJobId = createdJobId ?: createJson.getJSONObject("data")
                            .getString("JobIdentifier")
                        val jobSentJson: JSONObject = createShortJson(createdJobId)
                        val strShortResponse: String =
                            NetworkTools.httpPostJson(ptFullUrl, jobSentJson.toString())
                        // A false result here means checkResponse has already opened the login
                        // screen, and the retry resends only the move.
                        if (checkResponse(strShortResponse)) {
                            context.runOnUiThread {
                                GenHelpers.dismissProgress(context, progress)
                                GenHelpers.showToast(context, "Successful part upload!")
                                setResult(RESULT_OK, Intent())
                                context.finish()
                            }
                        }
                    }
                } else {
                    // Without stored credentials, the login screen opens and onActivityResult
                    // calls this method again on success.
                    getLogin()
                }
            } catch (ex: Exception) {
                asyncErrorCheck(ex)
            }
        }).start()
    }

    /**
     * With no network, the screen closes cancelled at once, since the form cannot work without the
     * sponsor list.
     */
    private fun getSponsors() {
        if (!checkNetwork()) {
            setResult(RESULT_CANCELED, Intent())
            finish()
            return
        }

        progress = ProgressDialog.show(context, null, "Loading sponsors...", true, false)
        // Set before the thread starts, so a login opened by this request knows to retry the
        // sponsor fetch.
        gettingSponsors = true

        Thread(Runnable {
            try {
                val useService: Boolean? = UploadMethods.checkCredentials(context, ServiceExtType.PartsTrader)
                if (useService!!) {
                    val strResponse: String = NetworkTools.httpPostJson(ptFullUrl, createShortJson(null).toString())
                    if (checkResponse(strResponse)) {
                        // Get result as an array
                        val strJson: String = JSONObject(strResponse).getString("result")
                        parseSponsors(strJson)
                        // Cleared only after a successful parse; a 201 response leaves it true for
                        // the login retry.
                        gettingSponsors = false
                        GenHelpers.dismissProgress(context, progress)
                    }
                } else {
                    getLogin()
                }
            } catch (ex: Exception) {
                asyncErrorCheck(ex)
            }
        }).start()
    }

    /**
     * Returns true when success is 1. Error code 201 opens the login screen and returns false, and
     * any other code throws with error_desc. Missing fields or unparsable text also throw, and
     * each caller's catch sends these to asyncErrorCheck.
     */
    @Throws(Exception::class)
    private fun checkResponse(strResponse: String): Boolean {
        val jsonRes = JSONObject(strResponse)
        val success: Int = jsonRes.getInt("success")

        if (success != 1) {
            // check status code for expired token and get new token
            val errorCode: Int = jsonRes.getInt("error_code")
            if (errorCode == 201) { getLogin(); return false }
            else {
                val error: String = jsonRes.getString("error_desc")
                throw Exception(error)
            }
        }
        return true
    }

    /**
     * Closes the progress dialog before the login screen opens, since the pending request is
     * retried afresh from onActivityResult.
     */
    private fun getLogin() {
        // the login result comes back to onActivityResult, which retries the pending request
        GenHelpers.dismissProgress(context, progress)
        val intent = Intent(context, SystemLoginActivity::class.java)
        intent.putExtra("SystemType", ServiceExtType.PartsTrader.ordinal)
        context.startActivityForResult(intent, GET_LOGIN)
    }

    private fun checkNetwork(): Boolean {
        if (!NetworkTools.isNetworkAvailable(context)) {
            // The guard is needed because the first call can come before any progress dialog was
            // created.
            if (::progress.isInitialized) GenHelpers.dismissProgress(context, progress)
            GenHelpers.showToast(context, "Please connect to Internet to continue!")
            return false
        }
        return true
    }

    /**
     * Called from worker threads. It closes the dialog, reports the exception, and finishes with
     * the ERROR code and the message in the "error" extra.
     */
    private fun asyncErrorCheck(ex: Exception) {
        GenHelpers.dismissProgress(context, progress)
        ExceptionHandler.sendException(this, ex)
        val intent = Intent().putExtra("error", ex.message)
        setResult(ERROR, intent)
        finish()
    }

    /**
     * Holds one row's description and quantity editors and builds either an add button or a remove
     * button depending on needAdd.
     */
    private class PartRow internal constructor(
        inputDesc: String,
        inputQty: String,
        needAdd: Boolean,
        context: Context
    ) {
        var description: EditText = EditText(context)
        var quantity: EditText = EditText(context)
        /**
         * Only the button matching needAdd is assigned; reading the other throws, since both are
         * lateinit.
         */
        lateinit var addBtn: Button
        lateinit var removeBtn: ImageButton

        init {
            description.setText(inputDesc)
            quantity.setText(inputQty)
            setEditParams(description)
            setEditParams(quantity)

            // Edit Text params
            val edParams = TableRow.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f
            )
            description.layoutParams = edParams
            // The quantity column has a fixed 45 dp width, while the description takes the
            // remaining width through weight 1.
            quantity.width = Helpers.dpToPixel(context, 45)
            quantity.inputType = InputType.TYPE_CLASS_NUMBER

            val qtyParams = TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            qtyParams.setMargins(Helpers.dpToPixel(context, 10), 0, Helpers.dpToPixel(context, 6), 0)
            quantity.layoutParams = qtyParams

            val btnParams = TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            btnParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            btnParams.setMargins(0, 0, Helpers.dpToPixel(context, 10), 0)

            // The add row alone gets hints and IME_ACTION_NEXT on the description, so the keyboard
            // moves from description to quantity.
            if (needAdd) {
                addBtn = Button(context)
                addBtn.text = "Add"
                addBtn.textSize = 14f
                addBtn.setTextColor(Color.WHITE)
                quantity.hint = "Qty"
                description.hint = "Description"
                description.imeOptions = EditorInfo.IME_ACTION_NEXT
                btnParams.height = Helpers.dpToPixel(context, 35)
                btnParams.width = Helpers.dpToPixel(context, 60)
                addBtn.setBackgroundResource(R.drawable.blue_button)
                addBtn.layoutParams = btnParams
            } else {
                removeBtn = ImageButton(context)
                btnParams.height = Helpers.dpToPixel(context, 35)
                btnParams.width = Helpers.dpToPixel(context, 35)
                removeBtn.setImageResource(R.drawable.cancel_btn)
                removeBtn.setBackgroundColor(Color.TRANSPARENT)
                removeBtn.scaleType = ImageView.ScaleType.FIT_CENTER
                removeBtn.layoutParams = btnParams
            }
        }

        /**
         * Shared styling for both editors; it sets IME_ACTION_DONE, which the init block then
         * overrides on the add row's description.
         */
        private fun setEditParams(input: EditText) {
            input.gravity = Gravity.CENTER_HORIZONTAL
            input.imeOptions = EditorInfo.IME_ACTION_DONE
            input.textSize = 14f
            input.setTextColor(Color.WHITE)
            input.isSingleLine = true
            input.setBackgroundResource(R.drawable.rect_et)
        }
    }

    companion object {
        /**
         * Request code that ties the login screen's result back to onActivityResult; ERROR is
         * public so callers can recognise the failure result.
         */
        private const val GET_LOGIN = 600
        const val ERROR: Int = 10
    }
}
