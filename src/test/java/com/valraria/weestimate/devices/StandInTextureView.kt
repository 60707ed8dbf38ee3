// A stand-in for a TextureView's drawing surface, because Robolectric has no hardware rendering and
// a TextureView never becomes available there: each view reports a ready surface, so the camera
// screens open the camera and start the preview as on a phone.
package com.valraria.weestimate.devices

import android.graphics.SurfaceTexture
import android.view.TextureView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextureView

@Implements(TextureView::class)
class StandInTextureView : ShadowTextureView() {
    private val surface by lazy { SurfaceTexture(false) }

    @Implementation
    fun isAvailable(): Boolean = true

    @Implementation
    fun getSurfaceTexture(): SurfaceTexture = surface
}
