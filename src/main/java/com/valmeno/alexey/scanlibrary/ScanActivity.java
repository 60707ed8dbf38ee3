/*
 * Screen where the user adjusts four corner handles over a photo and crops it into a flat scan. On
 * the first focus gain it loads OpenCV; on success savePhoto(false) finds corners on a worker
 * thread, and finishSaving then shows the bitmap and places the polygon on them or on the image
 * outline. The crop button scales the handles back to bitmap pixels, warps the image on a worker
 * thread, writes JPEGs to the scan and preview paths, and opens ViewActivity. Any ViewActivity
 * result except ADJUST is passed back to the caller; the isSaving flag, shared with the worker
 * thread, tells cleanUp whether the bitmap may be recycled.
 */
package com.valmeno.alexey.scanlibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valmeno.alexey.scanlibrary.component.ExtImageView;
import com.valmeno.alexey.scanlibrary.component.PolygonView;
import com.valmeno.alexey.scanlibrary.helper.ScanConst;
import com.valmeno.alexey.scanlibrary.helper.ScanUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Point;

public class ScanActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for ViewActivity, matched in onActivityResult.
     */
    private static final int VIEW_ACTION = 300;
    private static final int ImageLenHq = 3100;
    private static final int ImageMaxLen = 2100;

    ProgressDialog progress;
    ExtImageView imgView;
    PolygonView polygonView;
    Button btnCrop;
    Button btnBack;

    String photoPath;
    String pdfPath;
    String previewPath;
    String tempPhotoPath;

    private Bitmap bitmap;
    /**
     * Volatile because the worker thread writes it while cleanUp reads it on the UI thread.
     */
    private volatile boolean isSaving;
    /**
     * Handle positions, turned into bitmap pixel coordinates by beforeSaving before the crop.
     */
    Map<Integer, PointF> cropPoints;
    /**
     * Written by the worker thread during detection and read on the UI thread by adjustPolygon
     * after finishSaving.
     */
    List<Point> edgePoints;

    boolean isHq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initUI();

        final Bundle extras = getIntent().getExtras();
        if (extras == null){
            this.finish();
            return;
        }

        photoPath = extras.getString("PhotoFilePath");
        pdfPath = extras.getString("ScanFilePath");
        previewPath = extras.getString("PreviewFilePath");
        tempPhotoPath = extras.getString("TempPath");
        isHq = extras.getBoolean("IsHighQuality");

        isFirstTime = true;
    }
    private void initUI(){
        imgView = findViewById(R.id.scaleImage);
        polygonView = findViewById(R.id.polygonView);
        btnCrop = findViewById(R.id.btnCrop);
        btnCrop.setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop's cleanUp nulls the bitmap, so it is decoded again each time the screen restarts,
        // for example on return from ViewActivity.
        if (bitmap == null) bitmap = BitmapFactory.decodeFile(photoPath);
        // After detection has run once, restarting only restores the image and the polygon, which
        // keeps its last points, instead of detecting again.
        if (!isFirstTime) {
            try {
                imgView.setImageBitmap(bitmap);
                polygonView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
                ScanUtils.showError(this, e.getMessage());
            }
        }
   }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop releases the image; onStart reloads it.
        cleanUp();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCrop){
            savePhoto(true);
        }
        else if (v.getId() == R.id.btnBack){
            doReturn(ScanConst.CANCEL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ADJUST keeps this screen open so the user can move the handles again; every other code,
        // including the exit and next-scan choices, ends this screen with that code.
        if (requestCode == VIEW_ACTION && resultCode != ScanConst.ADJUST){
            doReturn(resultCode);
        }
    }

    boolean isFirstTime = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // isFirstTime is cleared only in the loader's success branch, so any focus gain before
        // then calls initAsync again.
        if (hasFocus && isFirstTime){
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, this, mLoaderCallback);
        }
    }

    @Override
    public void onBackPressed() {
        doReturn(ScanConst.CANCEL);
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    isFirstTime = false;
                    // savePhoto shows a dialog and reads views, so it is posted to the UI thread
                    // from the loader callback.
                    runOnUiThread(()->savePhoto(false));
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    private void cleanUp(){
        polygonView.setVisibility(View.INVISIBLE);
        imgView.setImageDrawable(null);
        if (bitmap != null) {
            // While the worker thread still reads it, the bitmap is left to the garbage collector.
            if (!isSaving) bitmap.recycle();
            // Nulling the field makes onStart decode the file again.
            bitmap = null;
        }
    }

    /**
     * The result always carries the scan path, even on cancel.
     */
    private void doReturn(int resultCode){
        cleanUp();
        Intent data = new Intent();
        data.putExtra("ScanFilePath", pdfPath);
        setResult(resultCode, data);
        this.finish();
    }

    /**
     * crop false runs corner detection; crop true warps the image and writes it. The field is
     * copied to src so the worker keeps its image even if cleanUp nulls the field meanwhile.
     */
    final void savePhoto(boolean crop) {
         beforeSaving(crop);
        final Bitmap src = bitmap;
        isSaving = true;

        new Thread(() -> {
            try {
                if (!crop){
                    boolean preview = false;

                    // поиск четырехугольника
                    edgePoints = ScanUtils.doDetection2(src, null, preview);

                    // If the quadrilateral search does not give exactly four points, the other
                    // detector is tried; if that also fails, getContourPoints falls back to the
                    // image outline.
                    if (edgePoints.size() != 4){
                        edgePoints = ScanUtils.doDetection(src, null, preview);
                    }

                }
                else{
                    Bitmap toWritePic = ScanUtils.doScan(src, cropPoints);
                    // Once the warped image exists the source is no longer read, so isSaving is
                    // cleared early to let cleanUp recycle it.
                    isSaving = false;
                    writeScan(toWritePic, pdfPath);
                    if (previewPath != null) writeScan(toWritePic, previewPath);

                    runOnUiThread(()->cleanUp());

                    // The warped image is recycled only after both files have been written.
                    toWritePic.recycle();
                }

                runOnUiThread(()->finishSaving(crop));
            } catch (Exception e) {
                Log.e("DocScanner", String.valueOf(e));
                runOnUiThread(() -> {
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    ScanUtils.showError(this, e.getMessage());
                });
            } finally {
                isSaving = false;
            }
        }).start();
    }

    /**
     * Writes JPEG at quality 90, replacing any existing file; try-with-resources closes the stream
     * even if compress throws.
     */
    private static void writeScan(Bitmap pic, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Handle points are in view pixels, offset by the full padding; scalePoints maps them to the
     * bitmap's size. The dialog is indeterminate and cannot be cancelled.
     */
    private void beforeSaving(boolean crop){
        if (crop) {
            cropPoints = polygonView.getPoints();
            ScanUtils.scalePoints(cropPoints, imgView.getImgWidth(), imgView.getImgHeight(), bitmap.getWidth(), bitmap.getHeight(), getFullPadding());
        }
        progress = ProgressDialog.show(this, null, "Processing scan...", true, false);
    }

    private void finishSaving(boolean crop){
        try {
            if (progress != null && progress.isShowing()) progress.dismiss();
            if (!crop){
                imgView.setImageBitmap(bitmap);
                adjustPolygon();
            }
            else{
                Intent intent = new Intent(ScanActivity.this, ViewActivity.class);
                intent.putExtra("CropFilePath", previewPath);
                startActivityForResult(intent, VIEW_ACTION);
            }
        } catch (Exception e) {
            Log.e("DocScanner", String.valueOf(e));
        }
    }

    private void adjustPolygon(){
        int top = ScanUtils.dpToPixel(this, 16);
        int left = ScanUtils.dpToPixel(this, 16);
        // The polygon view is the image size plus 2 and then 4 more multiples of 16 dp on each
        // axis: if 16 dp is 32 px, a 600 px wide image gives 600 + 64 + 128 = 792.
        int width = imgView.getImgWidth() + 2 * left + 4 * left;
        int height = imgView.getImgHeight() + 2 * top + 4 * top;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);

        Map<Integer, PointF> contourPoints = getContourPoints(edgePoints);
        polygonView.setVisibility(View.VISIBLE);
        polygonView.setPoints(contourPoints);
    }

    /**
     * Keys follow the order from sortPoints; each point is mapped from bitmap to displayed image
     * coordinates and shifted by the padding.
     */
    private Map<Integer, PointF> getContourPoints(List<Point> pnts) {
        if (pnts.size() != 4) return getOutlinePoints();

        List<Point> points = ScanUtils.sortPoints(pnts);
        int padding = getFullPadding();

        Map<Integer, PointF> pointF = new HashMap<>();
        pointF.put(0, getPolygonPoint(points.get(0), padding));
        pointF.put(1, getPolygonPoint(points.get(1), padding));
        pointF.put(2, getPolygonPoint(points.get(2), padding));
        pointF.put(3, getPolygonPoint(points.get(3), padding));
        return pointF;
    }

    /**
     * Handles on the image corners: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, each
     * offset by the padding.
     */
    private Map<Integer, PointF> getOutlinePoints() {
        int padding = getFullPadding();

        int rightEdge = imgView.getImgWidth() + padding;
        int bottomEdge = imgView.getImgHeight() + padding;

        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(padding, padding));
        outlinePoints.put(1, new PointF(rightEdge, padding));
        outlinePoints.put(2, new PointF(padding, bottomEdge));
        outlinePoints.put(3, new PointF(rightEdge, bottomEdge));
        return outlinePoints;
    }

    private PointF getPolygonPoint(Point point, int padding) {
        // Maps x from the range 0 to bitmap width onto 0 to displayed image width, and y in the
        // same way with heights.
        int x = ScanUtils.scaleNumber((int)point.x, 0, bitmap.getWidth(), 0, imgView.getImgWidth());
        int y = ScanUtils.scaleNumber((int)point.y, 0, bitmap.getHeight(), 0, imgView.getImgHeight());
        return new PointF(x + padding, y + padding);
    }

    /**
     * Two 16 dp offsets, 32 dp in all, used both to place handles and to scale them back in
     * beforeSaving.
     */
    private int getFullPadding() {
        int left = ScanUtils.dpToPixel(this, 16);
        int top = ScanUtils.dpToPixel(this, 16);
        return left + top;
    }
}
