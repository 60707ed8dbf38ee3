package com.valmeno.we_capture.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.valraria.weestimate.main.BarcodeScanner

class OpenBarcodeContract: ActivityResultContract<String, String>() {
    /**
     * The input is the JSON array of barcode format names the scanner accepts.
     */
    override fun createIntent(context: Context, input: String) =
        Intent(context, BarcodeScanner::class.java).putExtra(BarcodeScanner.BARCODE_TYPES, input)

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        // An empty string means cancelled or no barcode returned.
        return if (resultCode == Activity.RESULT_OK) BarcodeScanner.getBarcodeFromData(intent, false) else ""
    }
}
