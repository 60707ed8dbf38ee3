/*
 * Shows one image full screen in a zoomable PhotoView, loading it with Picasso either from a URL
 * or from a local file depending on how the path begins. A progress spinner is hidden once Picasso
 * reports success or failure. Instances come from newIntent, which stores the path in the argument
 * bundle that onCreateView reads back.
 */
package com.valraria.customgallery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FullImageFragment extends Fragment {

    /**
     * Argument key under which newIntent stores the path and onCreateView reads it.
     */
    private static final String EXTRA_PHOTO_PATH = "com.example.customgallery.full_image_fragment.photo_path";

    PhotoView mainImage;
    private ProgressBar mSpinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.full_image_view, container, false);
        mainImage = (PhotoView) v.findViewById(R.id.image_view);
        mSpinner = (ProgressBar) v.findViewById(R.id.progress_bar);

        String imagePath = getArguments().getString(EXTRA_PHOTO_PATH);
        String first5String = imagePath.substring(0, 5);
        boolean canLoadAll = first5String.contains("https");
        if (canLoadAll) {
            // fit() defers decoding until mainImage has been measured, and the error drawable
            // replaces the image if loading fails.
            Picasso.get()
                    .load(imagePath)
                    .error(R.drawable.image_not_found)
                    .fit()
                    .centerInside()
                    .into(mainImage, new Callback() {
                @Override
                public void onSuccess() {
                    mSpinner.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // The spinner is hidden on failure as well, so it never keeps spinning after a
                    // failed load.
                    mSpinner.setVisibility(View.GONE);
                    Log.e("CustomGallery", "", e);
                }
            });
        } else {
            Picasso.get()
                    .load(new File(imagePath))
                    .error(R.drawable.image_not_found)
                    .fit()
                    .centerInside()
                    .into(mainImage, new Callback() {
                @Override
                public void onSuccess() {
                    mSpinner.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    mSpinner.setVisibility(View.GONE);
                    Log.e("CustomGallery", "", e);
                }
            });
        }
        return v;
    }

    public static FullImageFragment newIntent(String imagePath) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PHOTO_PATH, imagePath);

        FullImageFragment fullImageFragment = new FullImageFragment();
        fullImageFragment.setArguments(args);
        return fullImageFragment;
    }
}
