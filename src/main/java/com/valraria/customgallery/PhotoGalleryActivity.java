package com.valraria.customgallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Hosts PhotoGalleryFragment: the thumbnails of the given image paths.
 */
public class PhotoGalleryActivity extends AppCompatActivity {

    private final static String EXTRA_PHOTO_PATHS = "com.valraria.customgallery.photo_gallery_activity.photo_paths";

    public static Intent newIntent(Context context, ArrayList<String> imagePaths) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putStringArrayListExtra(EXTRA_PHOTO_PATHS, imagePaths);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // After a configuration change the retained fragment is already in the container.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            ArrayList<String> imagePaths = getIntent().getStringArrayListExtra(EXTRA_PHOTO_PATHS);
            // The action bar is not laid over the list, so no top offset is needed.
            fragment = PhotoGalleryFragment.newInstance(imagePaths, 0);
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
