/*
 * Test screen that decodes the photo named by the PhotoFilePath extra and waits for the window's
 * first focus to load OpenCV asynchronously. When the loader reports success, it runs both
 * detection routines on the same bitmap, and each one draws into its own image view.
 */
package com.valmeno.alexey.scanlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.valmeno.alexey.scanlibrary.helper.ScanUtils;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class DebugActivity extends Activity {
    /* тестовое приложение*/
    private Bitmap takenBitmap;
    ImageView imgFirst;
    ImageView imgSecond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        imgFirst = findViewById(R.id.imgFirst);
        imgSecond = findViewById(R.id.imgSecond);

        // Without extras there is no photo path, so the screen closes and returns before decoding
        // anything.
        final Bundle extras = getIntent().getExtras();

        if (extras == null){
            this.finish();
            return;
        }

        // The path is read with getSerializable and cast to String; decodeFile returns null if the
        // file cannot be decoded.
        final String photoPath = (String) extras.getSerializable("PhotoFilePath");
        takenBitmap = BitmapFactory.decodeFile(photoPath);

        isFirstTime = true;
    }

    @Override
    public void onBackPressed() {
        cleanUp();
        this.finish();
    }

    /**
     * Focus can be gained many times; this flag is cleared before initAsync so OpenCV is loaded
     * only once per creation.
     */
    boolean isFirstTime = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isFirstTime){
            isFirstTime = false;
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, this, mLoaderCallback);
        }
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                // Detection only runs on SUCCESS; other statuses go to the base callback's
                // handling.
                case LoaderCallbackInterface.SUCCESS:
                    detectionRoutine();
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * Recycling frees the pixel memory, so it is done only on the way out, after which the bitmap
     * must not be drawn.
     */
    private void cleanUp(){
        if (takenBitmap != null) takenBitmap.recycle();
    }

    private void detectionRoutine(){
        // Unlike ScanActivity, both calls here get real views and preview set to true.
        boolean preview = true;

        // оригинальный
        ScanUtils.doDetection(takenBitmap, imgFirst, preview);

        // поиск четырехугольника
        ScanUtils.doDetection2(takenBitmap, imgSecond, preview);

    }


}
