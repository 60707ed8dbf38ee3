// Test stand-ins for the devices behind the old camera API, because Robolectric's camera hands the
// picture callback an empty picture, never ends a focus and its TextureView never gets a surface: the camera gives the
// run's JPEG and each TextureView reports a ready surface, so the old camera screens open the camera
// as on a phone.
package com.valmeno.we_capture

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowTextureView

@Implements(Camera::class)
class SuppliedPictureCamera : ShadowCamera() {
    @RealObject
    private lateinit var realCamera: Camera

    @Implementation
    override fun takePicture(
        shutter: Camera.ShutterCallback?,
        raw: Camera.PictureCallback?,
        jpeg: Camera.PictureCallback?
    ) {
        shutter?.onShutter()
        jpeg?.onPictureTaken(File(System.getProperty("camerax.image")!!).readBytes(), realCamera)
    }

    @Implementation
    override fun autoFocus(callback: Camera.AutoFocusCallback?) {
        callback?.onAutoFocus(true, realCamera)
    }
}

@Implements(TextureView::class)
class ReadyTextureView : ShadowTextureView() {
    private val surface by lazy { SurfaceTexture(false) }

    @Implementation
    fun isAvailable(): Boolean = true

    @Implementation
    fun getSurfaceTexture(): SurfaceTexture = surface
}
