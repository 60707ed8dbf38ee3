// A stand-in for TelegramGallery's GalleryActivity (com.tangxiaolv.telegramgallery), because that
// library is published only outside the served registries. It shows no picker: it hands back the
// images the run supplies in the device's shared Pictures folder (oldest name first, up to the
// config's limit) as the string list extra "PHOTOS" with RESULT_OK, or RESULT_CANCELED when there
// are none.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryConfig config = (GalleryConfig) getIntent().getSerializableExtra("GALLERY_CONFIG");
        int maxCount = config != null ? config.getMaxCount() : 1;

        ArrayList<String> photos = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (photos.size() < maxCount && file.isFile()
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    photos.add(file.getAbsolutePath());
                }
            }
        }

        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", photos));
        }
        finish();
    }
}
