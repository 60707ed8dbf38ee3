package com.valmeno.alexey.scanlibrary.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valmeno.alexey.scanlibrary.helper.ScanUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The four corners the user adjusts over the photo: keys 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right, in view coordinates. A touch drags the nearest corner.
 * ScanActivity centres this view over the picture three 16dp steps wider on each side, and its
 * points carry two steps of padding, so a point is shown (and touched) one step right of and below
 * its value.
 */
public class PolygonView extends FrameLayout {
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragged = -1;
    private final float shift;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        shift = ScanUtils.dpToPixel(context, 16);
        paint.setColor(Color.rgb(0, 200, 83));
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : points.entrySet()) copy.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        return copy;
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        points.putAll(pointFMap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) return;
        canvas.translate(shift, shift);
        int[][] sides = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] s : sides) {
            PointF a = points.get(s[0]), b = points.get(s[1]);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        for (PointF p : points.values()) canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() * 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.size() != 4) return false;
        float x = event.getX() - shift, y = event.getY() - shift;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float best = Float.MAX_VALUE;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float d = (float) Math.hypot(e.getValue().x - x, e.getValue().y - y);
                    if (d < best) { best = d; dragged = e.getKey(); }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    points.get(dragged).set(x, y);
                    invalidate();
                }
                return true;
            default:
                dragged = -1;
                return true;
        }
    }
}
