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

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a list of parts and uploads it as a PartsTrader job, after loading the insurer list for
 * the spinner.
 */
class PtPartsUpload : Activity(), View.OnClickListener {

    internal lateinit var context : Activity
    private lateinit var progress: ProgressDialog
    private val uploadParts = ArrayList<PartRow>()
    private lateinit var etDesc : EditText
    private lateinit var etQuantity : EditText
    private lateinit var btnAdd : View
    private lateinit var spinSponsors : Spinner
    private lateinit var sponsorsCode : ArrayList<String>
    private var customerName = ""
    private var fetchingSponsors = false
    private var createdJobId: String? = null
    internal var ptFullUrl = WeServerRequest.baseServerUrl + WeServerRequest.ptJob

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        // Keeps the keyboard closed on entry and pans rather than resizes when it opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val device = resources.getString(R.string.screen_type)
        if (device == "phone") {
            setContentView(R.layout.ptpartsupload)
        } else {
            setContentView(R.layout.ptpartsupload)
        }
        initializeComponents(intent.extras)
    }

    /**
     * Respond to button clicks
     *
     * @param v          View that sent the event
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnBack) {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        } else if (v.id == R.id.btnSend) {
            if (validateInputs())
                sendToPartsTrader()
        } else if (v.id == R.id.btnAdd) {
            addPart()
        } else {
            partBtnClick(v.id)
        }
    }

    /**
     * Check the requestCode and take the appropriate action when a new activity returns
     * to this one.
     *
     * @param requestCode The code the indicates which activity has returned
     * @param resultCode A code that indicates what that activity was doing
     * @param intent The intent that was sent from the started activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Retries whichever request sent the user to login. A cancelled login closes the screen
        // only while sponsors are loading, since the spinner has no values yet. A result with no
        // intent counts as cancelled.
        if (requestCode == GET_LOGIN) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                if (fetchingSponsors)
                    getSponsors()
                else
                    sendToPartsTrader()
            } else if (fetchingSponsors) {
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

    /**
     * Delete a part row
     *
     */
    private fun partBtnClick(btnId: Int) {
        val removeBtn = findViewById<ImageButton>(btnId)
        // The row's id is the one generated in addToTable.
        val tableRow = findViewById<TableRow>((removeBtn.parent as View).id)

        if (tableRow != null) {
            // Remove row from the display
            val itemDel = findViewById<TableLayout>(R.id.displayLinear)
            itemDel.removeView(tableRow)

            // Remove from part array
            for (part in uploadParts) {
                if (part.removeBtn == removeBtn) {
                    uploadParts.remove(part)
                    break
                }
            }
        }

    }

    /**
     * Add a part to the upload list and draw it on the screen
     *
     */
    private fun addPart() {
        if (checkPartInputs()) {
            // Add the part to upload list
            val desc = etDesc.text.toString()
            val quantity = etQuantity.text.toString()
            val part = PartRow(desc, quantity, false, this)
            uploadParts.add(part)

            // Add the part to the screen
            val indexNumber = uploadParts.indexOf(part)
            addToTable(part, indexNumber, false)

            // Clear fields
            etDesc.setText("")
            etQuantity.setText("")
            etDesc.requestFocus()
        }
    }

    /**
     * Draw an item on the screen
     *
     * @param newRow       Part row to draw
     * @param indexNumber  Position of the row in the table
     * @param needAdd      Whether the row gets the add button instead of the remove button
     */
    private fun addToTable(newRow: PartRow, indexNumber: Int, needAdd: Boolean) {
        val linearDetails = findViewById<TableLayout>(R.id.displayLinear)

        val tableRow = TableRow(this)
        val layoutParams = TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = Helpers.dpToPixel(this, 5)
        tableRow.layoutParams = layoutParams

        // Columns are description, quantity, then the button.
        tableRow.addView(newRow.description)
        tableRow.addView(newRow.quantity)
        tableRow.id = Helpers.generateViewId()

        if (needAdd) {
            tableRow.addView(newRow.addBtn)
            newRow.addBtn.setOnClickListener(this)
            // Gives the entry row's button the id that onClick routes to addPart.
            newRow.addBtn.id = R.id.btnAdd
        } else {
            tableRow.addView(newRow.removeBtn)
            newRow.removeBtn.setOnClickListener(this)
            // A generated id lets partBtnClick find this button. Any click that is not back, send
            // or add is treated as a remove.
            newRow.removeBtn.id = Helpers.generateViewId()
        }

        linearDetails.addView(tableRow, indexNumber)
    }

    /**
     * Set up components after the activity's data has initialized.
     *
     * @param extras The activity's data
     */
    private fun initializeComponents(extras: Bundle?) {
        getSponsors()

        // The permanent entry row, with empty text and the Add button, that new parts are typed
        // into.
        val newRow = PartRow("", "", true, this)
        addToTable(newRow, 0, true)
        btnAdd = newRow.addBtn

        // assign listeners
        findViewById<Button>(R.id.btnBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnSend).setOnClickListener(this)
        btnAdd.setOnClickListener(this)

        etDesc = newRow.description
        etDesc.requestFocus()
        etQuantity = newRow.quantity


        if (extras != null) {
            val vehicleReg = extras.getString("RegistrationNumber")
            val claimNmb = extras.getString("ClaimNumber")
            // The owner name is optional and is sent as an empty string when absent.
            customerName = extras.getString("CustomerName") ?: ""

            findViewById<EditText>(R.id.etRegNmb).setText(vehicleReg)
            findViewById<EditText>(R.id.etClaimNmb).setText(claimNmb)
        }
    }

    /**
     * Display a toast to tell user what they did wrong
     *
     * @return If the part inputs are valid
     */
    private fun checkPartInputs(): Boolean {
        if (etDesc.text.isEmpty()) {
            GenHelpers.showToast(this, "Please enter Description")
            return false
        } else if (etQuantity.text.toString().isEmpty()) {
            GenHelpers.showToast(this, "Please enter a Quantity")
            return false
        }

        return true
    }

    /**
     * Display a toast to tell user what they did wrong
     *
     * @return If the inputs are valid
     */
    private fun validateInputs(): Boolean {
        val etRegNmb = findViewById<EditText>(R.id.etRegNmb)
        if (etRegNmb.text.toString().isEmpty()) {
            GenHelpers.showToast(this, "Please enter a Registration Number")
            return false
        }

        val etClaimNmb = findViewById<EditText>(R.id.etClaimNmb)
        // A claim number is required only when a real insurer is selected; open market yields an
        // empty code.
        if (etClaimNmb.text.toString().isEmpty() && getSponsorCode().isNotEmpty()) {
            GenHelpers.showToast(this, "Please enter a Claim Number")
            return false
        }

        if (uploadParts.isEmpty()) {
            GenHelpers.showToast(this, "Please add part")
            return false
        }

        if (uploadParts.any { it.quantity.text.toString().toIntOrNull() == null }) {
            GenHelpers.showToast(this, "Please enter a valid Quantity")
            return false
        }
        return true
    }

    /**
     * Get the insurer's (sponsors) code for the selected spinner item
     *
     * @return Code of the sponsor
     */
    private fun getSponsorCode() : String {
        // sponsorsCode and the spinner items are parallel lists, so the selected position indexes
        // the code. Both must be set by parseSponsors and addSponsToSpin before this runs.
        val code = if (sponsorsCode.isNotEmpty()) sponsorsCode[spinSponsors.selectedItemPosition] else ""
        // "Partstrader" is the code of the open-market fallback entry and is sent as an empty
        // InsurerCode.
        return if (code == "Partstrader") "" else code
    }

    /**
     * Create the JSON for the part command
     *
     * @return The JSON Data
     */
    internal fun createJson(): JSONObject {
        val mainObject = JSONObject()
        val dataObject = JSONObject()
        val partsObject = JSONArray()

        try {
            // Identifiers are 1-based in list order; three parts give "1", "2" and "3".
            var i = 1
            for (item in uploadParts) {
                val part = JSONObject()

                part.put("PartIdentifier", i.toString())
                part.put("Description", item.description.text.toString())
                // The quantity field accepts digits only, and validateInputs checks that each value
                // fits the Int range before sending.
                part.put("Quantity", Integer.parseInt(item.quantity.text.toString()))
                partsObject.put(part)
                i++
            }

            // random string to identify job
            val jobId = Helpers.randomString(10).toUpperCase()

            dataObject.put("JobIdentifier", jobId)
            dataObject.put("VehicleRegistrationNumber", findViewById<EditText>(R.id.etRegNmb).text.toString())
            dataObject.put("VehicleOwnerName", customerName)
            dataObject.put("InsurerCode", getSponsorCode())
            dataObject.put("ClaimNumber", findViewById<EditText>(R.id.etClaimNmb).text.toString())
            dataObject.put("Parts", partsObject)

            mainObject.put("accCode", SettingTool.getAccountCode(this))
            mainObject.put("userName", SettingTool.getSetting(this, "PartsTraderLogin"))
            mainObject.put("password", SettingTool.getSetting(this, "PartsTraderPassword"))
            mainObject.put("usePtTestUrl", SettingTool.getBoolSetting(context, "UsePtTestUrl", false))
            mainObject.put("request", "createJob")
            mainObject.put("data", dataObject)
            mainObject.put("v", "1") // JSON version

        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
        }
        return mainObject
    }

    /**
     * Create the JSON for getSponsor and moveJob commands
     *
     * @return The JSON Data
     */
    internal fun createShortJson(jobIdentifier: String?): JSONObject {
        val mainObject = JSONObject()
        try {
            mainObject.put("accCode", SettingTool.getAccountCode(this))
            mainObject.put("userName", SettingTool.getSetting(this, "PartsTraderLogin"))
            mainObject.put("password", SettingTool.getSetting(this, "PartsTraderPassword"))
            mainObject.put("usePtTestUrl", SettingTool.getBoolSetting(context, "UsePtTestUrl", false))
            // A null id selects getSponsors with an empty data string; otherwise the id is sent to
            // moveJob.
            mainObject.put("request", if (jobIdentifier != null) "moveJob" else "getSponsors")
            mainObject.put("data", jobIdentifier ?: "")
            mainObject.put("v", "1") // JSON version

        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
        }
        return mainObject
    }

    /**
     * Populate the insurers (sponsors) spinner
     *
     * @param sponsorsArr - array of sponsors
     */
    private fun addSponsToSpin(sponsorsArr: ArrayList<String>) {
        spinSponsors = findViewById<View>(R.id.spinner) as Spinner
        val dataAdapter = ArrayAdapter(this, R.layout.spinner_item, android.R.id.text1, sponsorsArr)
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)

        spinSponsors.adapter = dataAdapter
        // Preselects the open-market entry when the list contains it.
        val setPos = dataAdapter.getPosition("Open Market - Collision")
        if (setPos >= 0)
            spinSponsors.setSelection(setPos)
    }

    /**
     * Parse a response from the PartsTrader getSponsors command
     *
     * @param result JSON response
     */
    private fun parseSponsors(result: String) {
        val sponsorArr = ArrayList<String>()
        // Replaced on every parse so codes stay aligned with the names gathered alongside.
        sponsorsCode = ArrayList<String>()

        try {
            if (result.isNotEmpty()) {
                val jsonArr = JSONArray(result)

                for (i in 0 until jsonArr.length()) {
                    val jsonObj = jsonArr.getJSONObject(i)
                    sponsorsCode.add(jsonObj.getString("code"))
                    sponsorArr.add(jsonObj.getString("name"))
                }
            }

        } catch (ex: Exception) {
            ExceptionHandler.processException(this, ex)
            GenHelpers.showToast(this, "Cannot get sponsors")
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }

        // If no sponsors were returned, add the open market option manually
        if (sponsorArr.size == 0) {
            sponsorsCode.add("Partstrader")
            sponsorArr.add("Open Market - Collision")
        }

        // Pass the spinner values back
        Handler(Looper.getMainLooper()).post { addSponsToSpin(sponsorArr) }
    }

    /**
     * Upload the item details with the PartsTrader API
     */
    private fun sendToPartsTrader() {
        if (!checkNetwork()) return

        // send JSON via another thread
        progress = ProgressDialog.show(context, null, "Uploading Parts...", true, false)

        // Network calls run off the main thread; UI changes go back through runOnUiThread.
        Thread {
            try {
                if (UploadMethods.checkCredentials(context, ServiceExtType.PartsTrader)) {
                    val mainJson = createJson()

                    // Upload the job
                    // A job already created by an earlier attempt is only moved.
                    val firstResponse = if (createdJobId == null) NetworkTools.httpPostJson(ptFullUrl, mainJson.toString()) else ""
                    // The job is created first and moved only if creation succeeded. A false check
                    // leaves the worker with nothing more to do.
                    if (createdJobId != null || checkResponse(firstResponse)) {
                        // Move the job
                        val jobId = createdJobId ?: mainJson.getJSONObject("data").getString("JobIdentifier")
                        createdJobId = jobId
                        val secondJson = createShortJson(jobId)
                        val secondResponse = NetworkTools.httpPostJson(ptFullUrl, secondJson.toString())

                        if (checkResponse(secondResponse)) {
                            context.runOnUiThread {
                                GenHelpers.dismissProgress(context, progress)
                                GenHelpers.showToast(context, "Successful part upload!")
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            }
                        }
                    }
                } else {
                    // With no stored credentials the login screen opens, and onActivityResult
                    // resumes the upload.
                    getLogin()
                }

            } catch (ex: Exception) {
                asyncErrorCheck(ex)
            }
        }.start()
    }

    /**
     * Send a JSON request to the PartsTrader getSponsor command
     *
     */
    private fun getSponsors() {
        if (!checkNetwork()) {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
            return
        }

        progress = ProgressDialog.show(context, null, "Loading sponsors...", true, false)
        // Set before the request so onActivityResult knows to retry the sponsor fetch after a
        // login. It is cleared only after a successful response.
        fetchingSponsors = true

        Thread {
            try {
                if (UploadMethods.checkCredentials(context, ServiceExtType.PartsTrader)) {
                    // send JSON via another thread
                    val sponsorsJson = createShortJson(null)
                    val response = NetworkTools.httpPostJson(ptFullUrl, sponsorsJson.toString())

                    if (checkResponse(response)) {
                        val json = JSONObject(response)
                        val result = json.getString("result")
                        parseSponsors(result)
                        fetchingSponsors = false
                        GenHelpers.dismissProgress(context, progress)
                    }
                } else {
                    // onActivityResult resumes the sponsor fetch after login, since
                    // fetchingSponsors is still set.
                    getLogin()
                }

            } catch (ex: Exception) {
                asyncErrorCheck(ex)
            }
        }.start()
    }

    /**
     * Check the PartsTrader response content
     *
     */
    internal fun checkResponse(strResponse: String): Boolean {
        val response = JSONObject(strResponse)

        // Error code 201 is treated as a credentials failure and opens the login screen with a
        // false return. Any other failure is thrown with error_desc and ends in asyncErrorCheck.
        if (response.getInt("success") != 1) {
            if (response.getInt("error_code") == 201) {
                getLogin()
                return false
            } else
                throw Exception(response.getString("error_desc"))
        }

        return true
    }

    /**
     * Display the system login credentials screen
     *
     */
    internal fun getLogin() {
        GenHelpers.dismissProgress(context, progress)

        val currActivity = Intent(context, SystemLogin::class.java)
        // The login screen receives the service type as its enum ordinal.
        currActivity.putExtra("SystemType", ServiceExtType.PartsTrader.ordinal)
        context.startActivityForResult(currActivity, GET_LOGIN)
    }

    /**
     * Check that internet is available
     *
     */
    private fun checkNetwork(): Boolean {
        // Check we are still connected to Network
        if (!NetworkTools.isNetworkAvailable(context)) {
            // progress is unset if the first network check fails before any dialog was shown.
            if (::progress.isInitialized)
                GenHelpers.dismissProgress(context, progress)
            GenHelpers.showToast(context, "Please connect to Internet to continue!")
            return false
        }

        return true
    }

    /**
     * Handle the exception
     *
     */
    internal fun asyncErrorCheck(ex: Exception) {
        GenHelpers.dismissProgress(context, progress)
        ExceptionHandler.processException(this, ex)

        // Callers get ERROR with the exception message under "error"; back gives RESULT_CANCELED
        // and success gives RESULT_OK.
        setResult(ERROR, Intent().putExtra("error", ex.message))
        finish()
    }

    /**
     * Row of parts for the table
     *
     */
    private class PartRow(inputDesc: String, inputQty: String, needAdd: Boolean, context: Context) {
        var description = EditText(context)
        var quantity = EditText(context)
        lateinit var addBtn : Button
        lateinit var removeBtn : ImageButton

        init {
            // Set the text
            description.setText(inputDesc)
            quantity.setText(inputQty)

            // Set common params
            setEditParams(description)
            setEditParams(quantity)

            // Set specific params
            var params = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f)
            description.layoutParams = params

            // A narrow fixed width of 45dp, enough for a short number.
            quantity.width = Helpers.dpToPixel(context, 45)
            quantity.inputType = InputType.TYPE_CLASS_NUMBER
            params = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT)
            params.leftMargin = Helpers.dpToPixel(context, 10)
            params.rightMargin = Helpers.dpToPixel(context, 6)
            quantity.layoutParams = params

            params = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            params.rightMargin = Helpers.dpToPixel(context, 10)
            if (needAdd) {
                addBtn = Button(context)
                addBtn.text = "Add"
                quantity.hint = "Qty"
                description.hint = "Description"
                description.imeOptions = EditorInfo.IME_ACTION_NEXT

                addBtn.setTextColor(Color.WHITE)
                addBtn.textSize = 14f
                params.height = Helpers.dpToPixel(context, 35)
                params.width = Helpers.dpToPixel(context, 60)
                addBtn.setBackgroundResource(R.drawable.blue_button)
                addBtn.layoutParams = params
            } else {
                removeBtn = ImageButton(context)
                params.height = Helpers.dpToPixel(context, 35)
                params.width = Helpers.dpToPixel(context, 35)
                removeBtn.setImageResource(R.drawable.cancel_btn)
                // A colour of 0 is fully transparent, so only the image shows.
                removeBtn.setBackgroundColor(0)
                removeBtn.scaleType = ImageView.ScaleType.FIT_CENTER
                removeBtn.layoutParams = params
            }
        }

        /**
         * Initialize layout parameters for an EditText
         *
         * @param input    EditText to set parameters for
         */
        private fun setEditParams(input: EditText) {
            input.gravity = Gravity.CENTER_HORIZONTAL
            input.imeOptions = EditorInfo.IME_ACTION_DONE
            input.textSize = 14f
            input.setTextColor(Color.WHITE)
            input.setSingleLine(true)
            input.setBackgroundResource(R.drawable.rect_et)
        }
    }

    companion object {
        /**
         * Request code that identifies the login screen's result in onActivityResult.
         */
        private const val GET_LOGIN = 600
        const val ERROR = 10
    }
}
