package com.valraria.weestimate.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Class to layout the view pager so that it can wrap the contents height according to the current page
 */
public class WrapContentViewPager extends ViewPager {
    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Only the child at index 0 is measured, so the height follows whichever attached page sits
     * first.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the superclass do initial things
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //first child page of the view pager
        View childView = getChildAt(0);

        //measure the size of the view so that later it can be used to measure the viewpager
        if (childView != null) {
            // The child gets the pager's own specs, so under AT_MOST it is measured no taller than
            // the pager's limit.
            childView.measure(widthMeasureSpec,heightMeasureSpec);
        }

        //measure maximum height of the view pager
        int max_height = measureSize(heightMeasureSpec, childView);

        // Width is kept from super.onMeasure; only the height is replaced.
        setMeasuredDimension(getMeasuredWidth(), max_height);
    }


    //function used to measure the viewpager
    private int measureSize(int measureSpec, View view) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            // we were told how big to be
            result = size;
        } else {
            // measure our size
            if (view != null) {
                result = view.getMeasuredHeight();
            }
            // With AT_MOST 500, a 700px child gives 500 and a 300px child gives 300. UNSPECIFIED
            // uses the child's height as is, and no child gives 0.
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

}
