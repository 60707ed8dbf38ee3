/*
 * Scrolls a single line of text sideways inside a layout whose first child must be a ScrollView
 * that holds a TextView. On the first measure it finds those children, pads the text with leading
 * spaces and attaches a text watcher. That watcher rebuilds both translate animations from the
 * measured text width whenever the text changes. A posted runnable starts the first animation
 * after the pause, and each animation's end listener starts the next, so the loop runs until reset
 * raises the cancelled flag. A repeat counter, checked at each start, fires the finished callback.
 */
package com.valraria.weestimate.main.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.valraria.weestimate.main.core.ExceptionHandler

class MarqueeView : LinearLayout {
    /**
     * Left loops only the outward slide, Right loops only the inward slide, and Both plays outward
     * then inward before the next start.
     */
    enum class Direction { Left, Right, Both }

    private var mTextField: TextView? = null
    private var mScrollView: ScrollView? = null
    private var mMoveTextOut: Animation? = null
    private var mMoveTextIn: Animation? = null
    private var mTextDirection: Direction = Direction.Both
    private var mSpeed = 10f
    private var mPaint: Paint? = null
    /**
     * Milliseconds waited before each start; also used as the inward slide's start offset.
     */
    private var mAnimationPause = 50
    private var mInterpolator: Interpolator? = null
    private var mAnimationStartRunnable: Runnable? = null
    private var mRepeatCount = 0
    private var mRepeatNumb = 1
    private var mCancelled = false
    private var beginShift = ""
    private var mText: String? = ""
    private var callback: (() -> Unit)? = null
    /**
     * Set once measuring or setText throws, so the child lookup in onMeasure is never tried again.
     */
    private var mError: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    fun setSpeed(speed: Float) {
        mSpeed = speed
    }

    fun setPauseBetweenAnimations(pause: Int) {
        mAnimationPause = pause
    }

    fun setRepeatNumber(repeats: Int) {
        mRepeatNumb = repeats
    }

    /**
     * Before the first measure this only stores the text, which tuningTextField later prefixes.
     * After that it stops the loop and replaces the text, so the watcher rebuilds the animations
     * for the new width. Then it restarts the loop.
     */
    fun setText(text: String) {
        try {
            if (mTextField != null) {
                reset()
                mTextField!!.text = "$beginShift$text"
                startMarquee()
            }
            mText = text
        } catch (e: Exception) {
            mError = true
            ExceptionHandler.sendException(context, e)
        }
    }

    fun setDirection(direction: Direction) {
        mTextDirection = direction
    }

    fun setAnimationFinishedEvent(callback: () -> Unit) {
        this.callback = callback
    }

    private fun init() {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.strokeWidth = 1.0f
        mPaint!!.strokeCap = Paint.Cap.ROUND
        mInterpolator = LinearInterpolator()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            if (mScrollView == null && !mError) {
                initFields()
                tuningTextField()
                startMarquee()
            }
        } catch (e: Exception) {
            mError = true
            ExceptionHandler.sendException(context, e)
        }
    }

    fun startMarquee() {
        if (mTextField != null) {
            startTextFieldAnimation()
            mCancelled = false
        }
    }

    private fun startTextFieldAnimation() {
        try {
            // The post-increment means the check sees the old count. With mRepeatNumb 1, the first
            // start sees 0 and the second sees 1 and fires, then the count restarts at 0. So the
            // callback fires every mRepeatNumb + 1 starts, and only when a callback is set.
            if (mRepeatCount++ == mRepeatNumb && mText != "") {
                if (callback !== null) {
                    mRepeatCount = 0
                    callback?.invoke()
                }
            }

            val animation = if (mTextDirection == Direction.Right) mMoveTextIn else mMoveTextOut
            mAnimationStartRunnable = Runnable { mTextField?.startAnimation(animation) }
            postDelayed(mAnimationStartRunnable, mAnimationPause.toLong())
        } catch (e: Exception) {
            mCancelled = true
            ExceptionHandler.sendException(context, e)
        }
    }

    /**
     * Raises the cancelled flag so the end listeners stop chaining. It also drops any pending
     * start, clears the running animation and rewinds both animations.
     */
    fun reset() {
        try {
            mCancelled = true
            if (mAnimationStartRunnable != null) removeCallbacks(mAnimationStartRunnable)

            if (mTextField != null) mTextField!!.clearAnimation()

            if (mMoveTextOut != null) mMoveTextOut!!.reset()

            if (mMoveTextIn != null) mMoveTextIn!!.reset()

            invalidate()
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        }
    }

    private fun prepareAnimation() {
        try {
            // Copies the text view's size and typeface into the paint, so measureText works with
            // the same font settings, leading spaces included.
            if (mPaint != null) mPaint!!.textSize = if (mTextField != null) mTextField!!.textSize else 14f
            if (mPaint != null) mPaint!!.typeface =
                if (mTextField != null && mTextField!!.typeface != null) mTextField!!.typeface else Typeface.DEFAULT
            val textWidth =
                if (mPaint != null) mPaint!!.measureText(mTextField?.text.toString()) else 0f
            var screenWidth = Resources.getSystem().displayMetrics.widthPixels.toFloat()
            // Duration grows with text width relative to screen width. For example, speed 10, text
            // 1080 px and screen 1080 px give 10 × 1080 × 500 / 1080 = 5000 ms.
            val duration = (mSpeed * textWidth * 500 / screenWidth).toInt()

            mMoveTextOut = TranslateAnimation(0f, -textWidth, 0f, 0f)
            if (mMoveTextOut != null) {
                mMoveTextOut!!.duration = duration.toLong()
                mMoveTextOut!!.interpolator = mInterpolator
                mMoveTextOut!!.fillAfter = true
                mMoveTextOut!!.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        try {
                            if (mCancelled) {
                                reset()
                                return
                            }

                            // In Both mode the inward slide follows at once. Otherwise the cycle
                            // returns through startTextFieldAnimation, which counts repeats and
                            // waits the pause.
                            if (mTextDirection == Direction.Both) mTextField?.startAnimation(
                                mMoveTextIn
                            )
                            else startTextFieldAnimation()
                        } catch (e: Exception) {
                            ExceptionHandler.sendException(context, e)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }

            mMoveTextIn = TranslateAnimation(-textWidth, 0f, 0f, 0f)
            if (mMoveTextIn != null) {
                mMoveTextIn!!.duration = duration.toLong()
                // In Both mode this animation starts straight from the outward end listener,
                // skipping the posted delay, so the pause is applied here as an offset.
                mMoveTextIn!!.startOffset = mAnimationPause.toLong()
                mMoveTextIn!!.interpolator = mInterpolator
                mMoveTextIn!!.fillAfter = true
                mMoveTextIn!!.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        if (mCancelled) {
                            reset()
                            return
                        }
                        startTextFieldAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
        }
    }

    private fun tuningTextField() {
        if (mTextField != null) {
            mTextField!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // Every text change, including the one made at the end of this method, rebuilds
                // the animations with the new width.
                override fun afterTextChanged(s: Editable) {
                    prepareAnimation()
                }
            })
        }

        // Leading spaces wide enough to fill the scroll view, so the text starts off-screen
        val textWidth =
            if (mTextField != null && mTextField!!.paint != null) mTextField!!.paint.measureText(" ") else 1f
        // Counts the space widths that fit the scroll view, and the loop appends spaces until the
        // length exceeds that count. For example, 1000 px with 10 px spaces gives 101 spaces.
        // beginShift only grows.
        val value = ((if (mScrollView != null) mScrollView!!.measuredWidth else 1) / textWidth).toInt()
        while (beginShift.length <= value) beginShift += " "

        // Fixed layout width in pixels for the text view, set before the padded text.
        mTextField?.layoutParams?.width = TEXTVIEW_VIRTUAL_WIDTH
        mTextField?.text = "$beginShift$mText"
    }

    private fun initFields() {
        // The first child must be a ScrollView and its first child a TextView. Otherwise this
        // throws, and onMeasure catches and records the error.
        if (getChildAt(0) !is ScrollView) throw RuntimeException("The child view of MarqueeView must be a ScrollView instance.")
        mScrollView = getChildAt(0) as ScrollView
        if (mScrollView!!.getChildAt(0) !is TextView) throw RuntimeException("The child view of ScrollView must be a TextView instance.")
        mTextField = if (mScrollView != null) mScrollView!!.getChildAt(0) as TextView else null
        if (null == mScrollView || null == mTextField) throw RuntimeException("Missing scroll view or text view inside MarqueeView!")
    }

    companion object {
        private const val TEXTVIEW_VIRTUAL_WIDTH = 200000
    }
}
