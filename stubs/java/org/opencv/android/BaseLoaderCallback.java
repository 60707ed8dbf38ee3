package org.opencv.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for OpenCV's Android BaseLoaderCallback (not served): a status other than SUCCESS closes the
 * activity that waited for OpenCV.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS && mAppContext instanceof Activity) {
            ((Activity) mAppContext).finish();
        }
    }
}
