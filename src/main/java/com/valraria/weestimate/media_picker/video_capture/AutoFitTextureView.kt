/*
 * Makes a TextureView measure itself to a chosen width-to-height ratio. setAspectRatio stores the
 * ratio and requests a new layout. onMeasure then enlarges one side of the offered size so that
 * the view keeps the ratio and covers the whole offered area.
 */
package com.valraria.weestimate.media_picker.video_capture

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import android.view.View
import kotlin.math.roundToInt

class AutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {
    companion object {
        private const val TAG = "AutoFitTextureView"
    }

    /**
     * Width divided by height. 0 means no ratio has been set, and onMeasure then uses the spec
     * sizes unchanged.
     */
    private var aspectRatio = 0f

    fun setAspectRatio(width: Int, height: Int) {
        // Zero is rejected as well as negative sizes, so the division below and the one in
        // onMeasure never divide by zero.
        if (width <= 0 || height <= 0) {
            throw IllegalArgumentException("Size cannot be negative")
        }
        aspectRatio = width.toFloat() / height.toFloat()
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            // Set the width/height according to the aspect ratio
            val enhancedAspectRatio =   if (width > height)  // Landscape
              aspectRatio    else   // Portrait
              1/aspectRatio
            val newWidth: Int
            val newHeight: Int

            // Grows whichever side falls short, so the result can exceed the offer: for 1080 x
            // 1800 at 0.5625, 1800*0.5625=1012.5 is not above 1080, so width stays 1080 and height
            // becomes 1080/0.5625=1920.
            if (width < height * enhancedAspectRatio) {
                newWidth = (height * enhancedAspectRatio).roundToInt()
                newHeight = height
            } else {
                newWidth = width
                newHeight = (width / enhancedAspectRatio).roundToInt()
            }

            Log.d(TAG, "Measured dimensions set: " + newWidth + " x " + newHeight)
            setMeasuredDimension(newWidth, newHeight)
        }
    }
}
