/*
 * Gives typed access to the views of the fragment_audio layout: a ConstraintLayout root holding an
 * ExoPlayer PlayerView, play, back and send buttons, three background views and a group of preview
 * actions. Either inflate overload builds the tree and passes its root to bind. bind looks up each
 * required view and creates the binding through the private constructor, so every public field is
 * non-null once an instance exists. Instances keep no state beyond these references.
 */
package com.valmeno.we_capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.valmeno.we_capture.R;

public final class FragmentAudioBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final View bgBottom;

    public final View bgBottom2;

    public final View bgTop;

    public final ImageButton btnBack;

    public final ImageButton btnPlay;

    public final ImageButton btnSend;

    public final Group groupPreviewActions;

    /**
     * This is the same object that getRoot returns; bind takes it from rootView instead of looking
     * it up by id.
     */
    public final ConstraintLayout layoutRoot;

    /**
     * Bound from the player_view id, so the field name differs from the id it comes from.
     */
    public final PlayerView playerView;

    private FragmentAudioBinding(ConstraintLayout rootView, View bgBottom, View bgBottom2,
                                 View bgTop, ImageButton btnBack, ImageButton btnPlay,
                                 ImageButton btnSend, Group groupPreviewActions,
                                 ConstraintLayout layoutRoot, PlayerView playerView) {
        this.rootView = rootView;
        this.bgBottom = bgBottom;
        this.bgBottom2 = bgBottom2;
        this.bgTop = bgTop;
        this.btnBack = btnBack;
        this.btnPlay = btnPlay;
        this.btnSend = btnSend;
        this.groupPreviewActions = groupPreviewActions;
        this.layoutRoot = layoutRoot;
        this.playerView = playerView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentAudioBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentAudioBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        // Inflated detached and added by hand so that bind sees the layout's own root. A null
        // parent with attachToParent true makes addView throw.
        View root = inflater.inflate(R.layout.fragment_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks views up in a fixed order inside the labelled block. The first lookup that returns
     * null breaks out with id still holding that view's id, so the message names only the first
     * missing view. For example, if both bgBottom2 and btnSend are absent, bgBottom2 is reported.
     */
    public static FragmentAudioBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.bgBottom;
            View bgBottom = ViewBindings.findChildViewById(rootView, id);
            if (bgBottom == null) {
                break missingId;
            }

            id = R.id.bgBottom2;
            View bgBottom2 = ViewBindings.findChildViewById(rootView, id);
            if (bgBottom2 == null) {
                break missingId;
            }

            id = R.id.bgTop;
            View bgTop = ViewBindings.findChildViewById(rootView, id);
            if (bgTop == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnPlay;
            ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
            if (btnPlay == null) {
                break missingId;
            }

            id = R.id.btnSend;
            ImageButton btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.groupPreviewActions;
            Group groupPreviewActions = ViewBindings.findChildViewById(rootView, id);
            if (groupPreviewActions == null) {
                break missingId;
            }

            // The root itself serves as layoutRoot instead of being found by id, because the child
            // lookup searches below rootView and never matches rootView itself.
            ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

            id = R.id.player_view;
            PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            return new FragmentAudioBinding((ConstraintLayout) rootView, bgBottom, bgBottom2, bgTop, btnBack, btnPlay, btnSend, groupPreviewActions, layoutRoot, playerView);
        }
        // Reached only by a break. getResourceName turns the numeric id into its resource name for
        // the exception message.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
