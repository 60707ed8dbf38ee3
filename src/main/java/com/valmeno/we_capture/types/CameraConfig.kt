package com.valmeno.we_capture.types

import java.io.Serializable

/**
 * camera config
 * stages - list of stage descriptions
 * stages.shortDesc - short text on buttons
 * stages.fullDesc - full description, bottom text
 * useNewCamera - use advanced version of camera
 * usePhotoStages - use images instead of text for stage changes
 * useSingleTakeCamera - use OTC camera
 */
class CameraConfig : Serializable {
    /**
     * StageDesc is Serializable, so the whole config can be serialized.
     */
    var stages = ArrayList<StageDesc>()
    var useSingleTakeCamera = false // use OTC camera
    var useNewCamera = false //use new camera
    var followAspectRatio = false //only for new camera;
    var usePhotoStages = false
    /**
     * Empty by default. All flags start false.
     */
    var firstTakeText: String = ""

}
