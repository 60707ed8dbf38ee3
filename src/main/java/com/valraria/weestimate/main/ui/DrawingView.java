/*
 * Finished strokes are painted into an offscreen ARGB bitmap that matches the view's size. The
 * stroke still in progress lives in a Path that onDraw paints over the bitmap. On lift, the stroke
 * is drawn into the bitmap and the path is cleared. Any size change creates a new white bitmap,
 * which loses what was drawn. getDrawingBitmap returns this live bitmap, so later strokes change
 * it. cleanBitmap swaps in a new bitmap rather than wiping one already returned.
 */
package com.valraria.weestimate.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white sheet the user draws on with a finger (a signature); getDrawingBitmap returns what was
 * drawn and cleanBitmap wipes it.
 */
public class DrawingView extends View {
    /**
     * Drawn both on screen and into the bitmap: a black, 6-pixel stroke with round joins and caps.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Stays null until the first size change, touch or getDrawingBitmap call.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaces the sheet, so strokes drawn before a resize are lost.
        createBitmap();
    }

    // The sheet keeps the view's size; an unmeasured view gets a 1x1 sheet.
    private void createBitmap() {
        // Bitmap.createBitmap rejects a zero width or height, hence the floor of 1.
        mBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
        // The unfinished stroke is painted above the sheet on every frame.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch can arrive before onSizeChanged has created the sheet.
        if (mBitmap == null) createBitmap();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new stroke; earlier strokes are already in the bitmap.
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The finished stroke goes into the sheet.
                mPath.lineTo(x, y);
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are neither handled nor consumed.
                return false;
        }
        invalidate();
        return true;
    }

    public void cleanBitmap() {
        // A new white bitmap replaces the old one instead of erasing it in place.
        mPath.reset();
        createBitmap();
        invalidate();
    }

    public Bitmap getDrawingBitmap() {
        if (mBitmap == null) createBitmap();
        return mBitmap;
    }
}
