// A stand-in for the phone's camera (the old android.hardware.Camera API), because Robolectric's
// camera never finishes focusing and hands the picture callback an empty picture: autoFocus
// succeeds at once, and takePicture gives the JPEG file that the run names (imagePath, by default
// the system property weestimate.camera.image).
package com.valraria.weestimate.devices

import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.File

@Implements(Camera::class)
class StandInCamera : ShadowCamera() {
    @RealObject
    private lateinit var realCamera: Camera

    @Implementation
    override fun autoFocus(callback: Camera.AutoFocusCallback?) {
        callback?.onAutoFocus(true, realCamera)
    }

    @Implementation
    override fun takePicture(
        shutter: Camera.ShutterCallback?,
        raw: Camera.PictureCallback?,
        jpeg: Camera.PictureCallback?
    ) {
        shutter?.onShutter()
        raw?.onPictureTaken(null, realCamera)
        jpeg?.onPictureTaken(imagePath?.let { File(it).readBytes() } ?: ByteArray(0), realCamera)
    }

    companion object {
        @JvmStatic
        var imagePath: String? = System.getProperty("weestimate.camera.image")
    }
}
