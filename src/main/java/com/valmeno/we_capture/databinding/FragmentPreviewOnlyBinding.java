/*
 * Binds the fragment_preview_only layout: a ConstraintLayout root holding three background views,
 * back, play and send buttons, an action Group and an ExoPlayer PlayerView. The two inflate
 * overloads create the view tree and then call bind. bind can also wrap an existing root. It
 * checks each required child in turn and builds the binding only if all of them are found.
 * Otherwise it throws, naming the first missing id, so a caller never receives a partly filled
 * binding.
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

public final class FragmentPreviewOnlyBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot(), which returns it typed as ConstraintLayout.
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

  @NonNull
  public final Group groupPreviewActions;

  @NonNull
  public final ConstraintLayout layoutRoot;

  /**
   * The ExoPlayer view, looked up under the id player_view rather than under a name matching this
   * field.
   */
  @NonNull
  public final PlayerView playerView;

  /**
   * Reached only from bind, after all nine lookups have succeeded.
   */
  private FragmentPreviewOnlyBinding(@NonNull ConstraintLayout rootView, @NonNull View bgBottom,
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
  public static FragmentPreviewOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root has no parent until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that the call yields the layout root itself; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_preview_only, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewOnlyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The label lets any failed lookup jump past the return straight to the error path. Only the
    // first gap is reported: if bgBottom2 and btnSend are both absent, the message names bgBottom2
    // and btnSend is never looked up.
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

      // This is the root itself, cast rather than searched for; a root of any other class throws
      // ClassCastException here.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      // The id player_view differs from the field name, and this id name is the one that appears
      // in the failure message.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // rootView is cast again for the private field, so getRoot() and layoutRoot return the same
      // object.
      return new FragmentPreviewOnlyBinding((ConstraintLayout) rootView, bgBottom, bgBottom2, bgTop,
          btnBack, btnPlay, btnSend, groupPreviewActions, layoutRoot, playerView);
    }
    // The message carries the resource name, e.g. com.valmeno.we_capture:id/player_view, rather
    // than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
