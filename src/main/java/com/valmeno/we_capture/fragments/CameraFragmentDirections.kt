/*
 * Argument-free navigation actions from the camera screen to the video and preview destinations.
 * They are reachable only through the companion, because the constructor is private.
 */
package com.valmeno.we_capture.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.valmeno.we_capture.R

class CameraFragmentDirections private constructor() {
    companion object {
        fun actionCameraToVideo(): NavDirections =
            ActionOnlyNavDirections(R.id.action_camera_to_video)

        fun actionCameraToPreview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_camera_to_preview)
    }
}
