package com.valmeno.we_capture.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose text runs top to bottom, for the landscape button column of the photo preview:
 * measured with width and height swapped, its text drawn turned a quarter turn clockwise.
 */
class VerticalButton2(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    constructor(context: Context) : this(context, null)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = currentTextColor
        paint.drawableState = drawableState
        canvas.save()
        canvas.translate(width.toFloat(), 0f)
        canvas.rotate(90f)
        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        layout?.draw(canvas)
        canvas.restore()
    }
}
