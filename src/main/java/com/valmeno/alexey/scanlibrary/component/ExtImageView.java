/*
 * Reports the on-screen size of the picture an ImageView draws: the image matrix translation is
 * taken as the gap on each side and removed twice from the measured view size.
 */
package com.valmeno.alexey.scanlibrary.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ExtImageView extends ImageView {
    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assumes the image is centred, so a view measured 1000 high with a vertical translation of
     * 100 reports 800.
     */
    public int getImgHeight(){
        int [] bmOffset = getBitmapOffset(this, false);
        return getMeasuredHeight() - bmOffset[0] * 2;
    }
    public int getImgWidth(){
        int [] bmOffset = getBitmapOffset(this, false);
        return getMeasuredWidth() - bmOffset[1] * 2;
    }


    /**
     * Returns {vertical, horizontal} from matrix entries 5 and 2; includeLayout adds padding and
     * margin and needs MarginLayoutParams.
     */
    private static int[] getBitmapOffset(ImageView iv, Boolean includeLayout) {
        int[] offset = new int[2];
        float[] values = new float[9];
        Matrix m = iv.getImageMatrix();
        m.getValues(values);
        offset[0] = (int) values[5];
        offset[1] = (int) values[2];
        if (includeLayout) {
            ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
            int pTop = iv.getPaddingTop();
            int pLeft = iv.getPaddingLeft();
            offset[0] += pTop + lParams.topMargin;
            offset[1] += pLeft + lParams.leftMargin;
        }
        return offset;
    }
}
