/*
 * Opens CameraActivity and returns its VideoPath extra as a string.
 */
package com.valmeno.we_capture.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.valmeno.we_capture.CameraActivity

class OpenVideoContract: ActivityResultContract<String, String>() {
    /**
     * The String input is ignored; the intent carries no extras.
     */
    override fun createIntent(context: Context, temp: String) = Intent(context, CameraActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        // Cancellation, a null intent or a missing extra all yield an empty string.
        return if (resultCode == Activity.RESULT_OK) intent?.getStringExtra("VideoPath") ?: "" else ""
    }
}
