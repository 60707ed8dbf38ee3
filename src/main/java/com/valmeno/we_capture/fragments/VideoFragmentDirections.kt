package com.valmeno.we_capture.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.valmeno.we_capture.R

/**
 * Constructs `NavDirections` for the actions leaving the video screen.
 */
class VideoFragmentDirections private constructor() {
    /**
     * Each direction carries only an action id and an empty argument bundle, so destinations
     * receive no values from here.
     */
    companion object {
        /**
         * @return the navigation direction for action_video_to_preview
         */
        fun actionVideoToPreview(): NavDirections =
            ActionOnlyNavDirections(R.id.action_video_to_preview)

        /**
         * @return the navigation direction for action_video_to_preview_video
         */
        fun actionVideoToPreviewVideo(): NavDirections =
            ActionOnlyNavDirections(R.id.action_video_to_preview_video)

        /**
         * @return the navigation direction for action_video_to_camera
         */
        fun actionVideoToCamera(): NavDirections =
            ActionOnlyNavDirections(R.id.action_video_to_camera)
    }
}
