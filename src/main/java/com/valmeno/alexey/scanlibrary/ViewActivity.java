/*
 * Shows the cropped scan from the CropFilePath extra and ends with a result code that depends on
 * the button pressed: exit, next scan, or back to adjusting the corners. The system back key also
 * means adjust. The bitmap is recycled before every return.
 */
package com.valmeno.alexey.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valmeno.alexey.scanlibrary.helper.ScanConst;
import com.valmeno.alexey.scanlibrary.helper.ScanUtils;

public class ViewActivity extends Activity implements View.OnClickListener {
    ImageView imgView;
    Button btnExit;
    Button btnNextScan;
    Button btnBack;
    Bitmap cropBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        imgView = findViewById(R.id.scaleImage);
        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);
        btnNextScan = findViewById(R.id.btnNextScan);
        btnNextScan.setOnClickListener(this);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        final Bundle extras = getIntent().getExtras();
        if (extras == null){
            this.finish();
            return;
        }

        final String cropPath = (String) extras.getSerializable("CropFilePath");
        // If decoding fails the bitmap is null and the view stays empty.
        cropBitmap = BitmapFactory.decodeFile(cropPath);

        try {
            imgView.setImageBitmap(cropBitmap);
        }catch (Exception e){
            e.printStackTrace();
            ScanUtils.showError(this, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnExit){
            doReturn(ScanConst.SCAN_EXIT);
        }
        else if (v.getId() == R.id.btnNextScan){
            doReturn(ScanConst.SCAN_NEXT);
        }
        else if (v.getId() == R.id.btnBack){
            doReturn(ScanConst.ADJUST);
        }
    }

    /**
     * The result intent carries no extras; ScanActivity adds the scan path itself when it passes
     * the code on.
     */
    private void doReturn(int resultCode){
        if (cropBitmap != null) cropBitmap.recycle();
        Intent data = new Intent();
        setResult(resultCode, data);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Same as the back button, so ScanActivity stays open and shows the handles again.
        doReturn(ScanConst.ADJUST);
    }
}
