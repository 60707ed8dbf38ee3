/*
 * Shows a list of image paths as a three-column grid of rounded thumbnails and opens the
 * full-image screen at the tapped position. newInstance packs the paths and a top offset into the
 * argument bundle, and onCreateView reads them back, pads the grid by the offset and hands the
 * list to PhotoAdapter. The adapter loads each cell with Picasso from a URL or a local file. The
 * click handler and the adapter use the same list, so grid positions match the indices passed on.
 */
package com.valraria.customgallery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valraria.customgallery.helpers.RoundedCornersTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryFragment extends Fragment {

    private final static String EXTRA_PHOTO_PATHS = "com.example.customgallery.full_image_fragment.photo_paths";
    private final static String EXTRA_SCROLL_OFFSET = "com.example.customgallery.full_image_fragment.scroll_offset";

    private RecyclerView mPhotoRecyclerView;
    private ArrayList<String> mImagePaths;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, but onCreateView still runs for each
        // new view and rereads the arguments.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        mPhotoRecyclerView = (RecyclerView)v.findViewById(R.id.photo_recycler_view);
        // With three spans per row, adapter position 7 lands in the third row, second column (7 /
        // 3 = 2, 7 % 3 = 1, counted from zero).
        mPhotoRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        mImagePaths = getArguments().getStringArrayList(EXTRA_PHOTO_PATHS);
        int scrollOffset = getArguments().getInt(EXTRA_SCROLL_OFFSET);
        // The offset becomes top padding in pixels, so with 120 the first row starts 120 px below
        // the RecyclerView's top edge.
        mPhotoRecyclerView.setPadding(0, scrollOffset, 0, 0);

        setupAdapter();

        return v;
    }

    static PhotoGalleryFragment newInstance(ArrayList<String> imagePaths,
                                            int offset) {
        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_PHOTO_PATHS, imagePaths);
        args.putInt(EXTRA_SCROLL_OFFSET, offset);

        PhotoGalleryFragment photoGalleryFragment = new PhotoGalleryFragment();
        photoGalleryFragment.setArguments(args);

        return photoGalleryFragment;
    }

    private void setupAdapter() {
        // Skips attaching the adapter while the fragment is detached, because the adapter inflates
        // item views through getActivity().
        if (isAdded()) {
            mPhotoRecyclerView.setAdapter(new PhotoAdapter(mImagePaths));
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {

        private ImageView mItemImageView;

        PhotoHolder(View itemView) {
            super(itemView);

            mItemImageView = (ImageView) itemView.findViewById(R.id.item_image_view);
            itemView.setOnClickListener((View v) -> {
                // getAdapterPosition returns NO_POSITION for an item being removed or awaiting
                // layout, and such taps are ignored rather than sending a stale index.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Passes the fragment's full path list together with the tapped index, rather
                    // than the single path.
                    Intent intent = FullImageView.newIntent(getActivity(), mImagePaths, position);
                    startActivity(intent);
                }
            });

        }

        ImageView getImageView() {
            return mItemImageView;
        }

    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        /**
         * Holds the same list object that setupAdapter passes in, which is the fragment's
         * mImagePaths.
         */
        private List<String> mImagePaths;

        PhotoAdapter(List<String> photos) {
            mImagePaths = photos;
        }

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.gallery_item, parent, false);
            return new PhotoHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            String imagePath = mImagePaths.get(position);

            ImageView itemImageView = holder.getImageView();

            int smallRadius = 10;
            int margin = 2;
            boolean preserveAspectRatio = false;

            // A fresh transformation is created on every bind, and Picasso applies it after fit()
            // and centerCrop() have sized the bitmap to the cell.
            RoundedCornersTransformation transformation
                    = new RoundedCornersTransformation(smallRadius, margin, preserveAspectRatio);
            // This uses the same rule as the full-image screen: a path shorter than five
            // characters throws, and only paths beginning "https" load as URLs.
            String first5String = imagePath.substring(0, 5);
            boolean canLoadAll = first5String.contains("https");
            if (canLoadAll) {
                // The placeholder shows while the image loads, and the error drawable replaces it
                // on failure.
                Picasso.get()
                        .load(imagePath)
                        .placeholder(R.drawable.loading_image)
                        .error(R.drawable.image_not_found)
                        .transform(transformation)
                        .fit()
                        .centerCrop()
                        .into(itemImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Do nothing
                            }

                            @Override
                            public void onError(Exception e) {
                                // Failures are only logged, since Picasso has already put the
                                // error drawable in the cell.
                                Log.e("CustomGallery", "", e);
                            }
                        });
            } else {
                Picasso.get()
                        .load(new File(imagePath))
                        .placeholder(R.drawable.loading_image)
                        .error(R.drawable.image_not_found)
                        .transform(transformation)
                        .fit()
                        .centerCrop()
                        .into(itemImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Do nothing
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e("CustomGallery", "", e);
                            }
                        });
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list, so the grid shows one cell per path.
            return mImagePaths.size();
        }
    }

}
