/*
 * Maps a CameraConfig to an Intent for one of five camera screens and reads back the saved photo
 * paths. createIntent checks useSingleTakeCamera first, then usePhotoStages, then useNewCamera, so
 * an earlier flag wins over later ones. parseResult returns the path list only on RESULT_OK.
 */
package com.valmeno.we_capture.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.valmeno.we_capture.AltCamera
import com.valmeno.we_capture.AltCameraNg
import com.valmeno.we_capture.OrderedPhotos
import com.valmeno.we_capture.OrderedPhotosNg
import com.valmeno.we_capture.SingleTakeCameraNg
import com.valmeno.we_capture.types.CameraConfig

class OpenCameraContract : ActivityResultContract<CameraConfig, List<@JvmSuppressWildcards String>>() {

    override fun createIntent(context: Context, input: CameraConfig): Intent {
        if (input.useSingleTakeCamera) {
            return SingleTakeCameraNg.newIntent(context, input)
        }

        // Staged screens receive input.stages; only the new variant also gets followAspectRatio.
        if (input.usePhotoStages) {
            return when {
                input.useNewCamera -> {
                    OrderedPhotosNg.newIntent(context, input.followAspectRatio, input.stages)
                }
                else -> {
                    OrderedPhotos.newIntent(context, input.stages)
                }
            }
        }

        // Without stages, useNewCamera selects AltCameraNg with followAspectRatio; otherwise
        // AltCamera is opened with no options.
        return when {
            input.useNewCamera -> {
                AltCameraNg.newIntent(context, input.followAspectRatio)
            }
            else -> {
                AltCamera.newIntent(context)
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<String> {
        return if (resultCode == Activity.RESULT_OK) {
            // A null intent or a missing extra gives an empty list instead of null.
            intent?.getStringArrayListExtra("com.valraria.weestimate.main.ui.saved_photo_path") ?: arrayListOf()
        } else {
            emptyList()
        }
    }
}
