/*
 * A full-screen image pager. newIntent packs the image paths and the start index into extras, and
 * onCreate reads them back into a ViewPager whose adapter builds one FullImageFragment per path
 * when the pager asks for that page. FragmentStatePagerAdapter keeps only the saved state of pages
 * that are off screen. Only the visible fragment is resumed.
 */
package com.valraria.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages through the given images full-size (one FullImageFragment each), starting at the tapped one.
 */
public class FullImageView extends AppCompatActivity {

    private static final String EXTRA_PHOTO_PATHS = "com.valraria.customgallery.full_image_view.photo_paths";
    private static final String EXTRA_POSITION = "com.valraria.customgallery.full_image_view.position";

    /**
     * imagePaths must not be null, because onCreate reads the list back and calls size() on it
     * without a check.
     */
    public static Intent newIntent(Activity activity, ArrayList<String> imagePaths, int position) {
        Intent intent = new Intent(activity, FullImageView.class);
        intent.putStringArrayListExtra(EXTRA_PHOTO_PATHS, imagePaths);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_pager);

        final ArrayList<String> imagePaths = getIntent().getStringArrayListExtra(EXTRA_PHOTO_PATHS);
        ViewPager viewPager = findViewById(R.id.image_view_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // This runs whenever the pager needs a page, including pages it rebuilds after
                // discarding them.
                return FullImageFragment.newIntent(imagePaths.get(position));
            }

            @Override
            public int getCount() {
                return imagePaths.size();
            }
        });
        // This is set after the adapter, because the pager limits the position to the adapter's
        // count. A missing extra starts at 0; position 3 with five paths opens the fourth image.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}
