/*
 * Binds the fragment_preview_video layout to typed fields: a ConstraintLayout root, three
 * background views, back, play and send buttons, an action Group and an ExoPlayer PlayerView. The
 * field set matches FragmentPreviewOnlyBinding, but this class inflates a different layout
 * resource. Creation always goes through bind, either directly on an existing root or after one of
 * the inflate overloads. bind returns a complete binding only when every lookup succeeds and
 * otherwise throws with the name of the first missing id.
 */
package com.valmeno.we_capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.valmeno.we_capture.R;

public final class FragmentPreviewVideoBinding implements ViewBinding {
  /**
   * The root view; getRoot() returns it, and layoutRoot holds the same reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgBottom;

  @NonNull
  public final View bgBottom2;

  @NonNull
  public final View bgTop;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnSend;

  /**
   * A constraint helper that controls the views it references by id; it does not contain them.
   */
  @NonNull
  public final Group groupPreviewActions;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final PlayerView playerView;

  /**
   * Private; bind is the only caller and passes arguments that are already non-null.
   */
  private FragmentPreviewVideoBinding(@NonNull ConstraintLayout rootView, @NonNull View bgBottom,
      @NonNull View bgBottom2, @NonNull View bgTop, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnSend,
      @NonNull Group groupPreviewActions, @NonNull ConstraintLayout layoutRoot,
      @NonNull PlayerView playerView) {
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
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so any layout attributes on the root are not resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the result is the layout's root, not the parent; the
    // parent still supplies layout attributes for that root.
    View root = inflater.inflate(R.layout.fragment_preview_video, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, and parent must be non-null then.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Breaking out of this block leaves id on the lookup that failed, and the throw below reports
    // it. Lookups run in this order, so with btnPlay and player_view both missing, btnPlay is
    // named.
    missingId: {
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

      // Obtained by casting the root rather than by id, so a root that is not a ConstraintLayout
      // throws ClassCastException here instead of the missing-view error.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      // Note the id player_view against the field name playerView.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new FragmentPreviewVideoBinding((ConstraintLayout) rootView, bgBottom, bgBottom2,
          bgTop, btnBack, btnPlay, btnSend, groupPreviewActions, layoutRoot, playerView);
    }
    // Reports the resource name, e.g. com.valmeno.we_capture:id/btnSend, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
