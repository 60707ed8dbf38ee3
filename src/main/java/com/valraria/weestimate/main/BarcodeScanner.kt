/*
 * Hosts a ZXing camera preview that scans one barcode and hands its text and format back to the
 * calling activity as a result intent. The caller may pass a JSON array of format names under
 * BARCODE_TYPES. onCreate parses that array into a list, and every onResume turns the list into
 * BarcodeFormat values that restrict the scanner. The camera starts in onResume only when CAMERA
 * permission is already granted; otherwise it starts from the permission callback, and onPause
 * stops it. The caller reads the result with getBarcodeFromData, which can cut a PDF417 payload at
 * its first space.
 */
package com.valraria.weestimate.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.databinding.BarcodeBinding
import com.valraria.weestimate.main.helpers.GenHelpers
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.json.JSONArray

class BarcodeScanner : AppCompatActivity(), ZXingScannerView.ResultHandler {

    // ======================================
    // region Variables
    // ======================================

    private var mScannerView: ZXingScannerView? = null

    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to the request made
     * in checkPermission.
     */
    private val PERMISSIONS_REQUEST = 1

    private lateinit var bind: BarcodeBinding // keep ref to binding base layout
    private var mFlashOn: Boolean = false
    /**
     * Format names taken from the launching intent; while it is empty, setBarcodeTypes leaves the
     * scanner's format set untouched.
     */
    private val mAllowedBarcodeTypes = ArrayList<String>()

    // endregion

    // ======================================
    // region Overrides
    // ======================================

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // init view binding - do base layout first!
        bind = BarcodeBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // Must run before onResume, because setBarcodeTypes reads the list this fills.
        loadBarcodeTypes()
        mScannerView = ZXingScannerView(this)
        bind.contentFrame.addView(mScannerView)
        bind.btnFlash.setOnClickListener {
            flashBtnClick()
        }
    }

    public override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }

    public override fun onResume() {
        super.onResume()
        // Registers this activity so handleResult receives the decoded barcode.
        mScannerView?.setResultHandler(this)
        // When permission is missing, checkPermission only starts a request, and the camera is
        // started later from onRequestPermissionsResult instead.
        if (checkPermission()) mScannerView?.startCamera()
        setBarcodeTypes()
    }

    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST)
            return false
        } else return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // An empty grantResults, as for an interrupted request, counts as a denial: a toast is
            // shown and the scanner closes without setting a result.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView?.startCamera()
            } else {
                GenHelpers.showToast(this, getString(R.string.permission_camera))
                onBackPressed() // close
            }
        }
    }

    /**
     * The format is stored as BarcodeFormat's toString so that getBarcodeFromData can turn it back
     * into the enum with valueOf.
     */
    override fun handleResult(rawResult: Result) {
        val barcodeType = rawResult.barcodeFormat.toString()
        val contents = rawResult.text

        val intent = Intent()
        intent.putExtra(kBarcode, contents)
        intent.putExtra(kFormat, barcodeType)
        setResult(Activity.RESULT_OK, intent)

        // Closing right after setResult delivers the intent to the caller.
        onBackPressed()
    }

    private fun flashBtnClick() {
        // The button icon and the torch both follow this flag, so they stay in step.
        mFlashOn = !mFlashOn
        val btnImg = if (mFlashOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off
        bind.btnFlash.background = ContextCompat.getDrawable(this, btnImg)
        mScannerView?.flash = mFlashOn
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        // Every close path (back, scan result, permission denial) goes through here, so each one
        // fades out.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    // endregion

    // ======================================
    // region Private
    // ======================================

    private fun loadBarcodeTypes() {
        try {
            // Without extras the list stays empty and the scanner keeps its own format set.
            if (intent == null || intent.extras == null) return

            // Defaults to an empty array; a malformed string makes JSONArray throw, which is
            // reported and leaves the list empty.
            val jsonList = intent.extras?.getString(BARCODE_TYPES, "[]") ?: "[]"
            val jsonArray = JSONArray(jsonList)

            for (i in 0 until jsonArray.length()) {
                mAllowedBarcodeTypes.add(jsonArray.getString(i))
            }

        } catch (ex: Exception) {
            ExceptionHandler.sendException(this, ex)
        }
    }

    private fun setBarcodeTypes() {
        // An empty list means no filter is applied at all.
        if (mAllowedBarcodeTypes.size == 0) return

        val mformats: MutableList<BarcodeFormat> = mutableListOf()
        mAllowedBarcodeTypes.forEach { barcode ->
            val format = when (barcode) {
                BarcodeFormat.CODABAR.toString() -> BarcodeFormat.CODABAR
                BarcodeFormat.CODE_39.toString() -> BarcodeFormat.CODE_39
                BarcodeFormat.CODE_93.toString() -> BarcodeFormat.CODE_93
                BarcodeFormat.CODE_128.toString() -> BarcodeFormat.CODE_128
                BarcodeFormat.EAN_8.toString() -> BarcodeFormat.EAN_8
                BarcodeFormat.EAN_13.toString() -> BarcodeFormat.EAN_13
                BarcodeFormat.UPC_A.toString() -> BarcodeFormat.UPC_A
                BarcodeFormat.UPC_E.toString() -> BarcodeFormat.UPC_E
                BarcodeFormat.UPC_EAN_EXTENSION.toString() -> BarcodeFormat.UPC_EAN_EXTENSION
                BarcodeFormat.QR_CODE.toString() -> BarcodeFormat.QR_CODE
                BarcodeFormat.ITF.toString() -> BarcodeFormat.ITF
                BarcodeFormat.PDF_417.toString() -> BarcodeFormat.PDF_417
                BarcodeFormat.AZTEC.toString() -> BarcodeFormat.AZTEC
                BarcodeFormat.DATA_MATRIX.toString() -> BarcodeFormat.DATA_MATRIX
                BarcodeFormat.RSS_14.toString() -> BarcodeFormat.RSS_14
                BarcodeFormat.RSS_EXPANDED.toString() -> BarcodeFormat.RSS_EXPANDED
                BarcodeFormat.MAXICODE.toString() -> BarcodeFormat.MAXICODE
                else -> BarcodeFormat.CODE_128
            }
            mformats += format
        }
        mScannerView?.setFormats(mformats)
    }

    // endregion

    // ======================================
    // region Statics
    // ======================================

    companion object {

        const val BARCODE_TYPES = "BARCODE_TYPES"
        private const val kBarcode = "BARCODE"
        private const val kFormat = "FORMAT"

        /**
         * Returns "" when there is no data. With cutBarcode set and a PDF_417 format, only the
         * text before the first space is kept, so "AB12 X Y" becomes "AB12"; because endIndex must
         * be above 0, text with no space (-1) or starting with a space (0) is returned whole.
         */
        fun getBarcodeFromData(data: Intent?, cutBarcode: Boolean): String {
            if (data == null) return ""
            var barcode = data.getStringExtra(kBarcode)
            val format = data.getStringExtra(kFormat)
            if (BarcodeFormat.PDF_417 == BarcodeFormat.valueOf(format ?: "")) {
                if (cutBarcode) {
                    barcode?.let {
                        val endIndex = it.indexOf(" ", 0, false)
                        if (endIndex > 0) barcode = it.substring(0, endIndex)
                    }
                }
            }
            return barcode ?: ""
        }
    }

    // endregion
}
