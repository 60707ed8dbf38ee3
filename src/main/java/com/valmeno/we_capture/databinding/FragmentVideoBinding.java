/*
 * Binds the fragment_video layout, a camera screen built on a ConstraintLayout root. It holds a
 * CameraX PreviewView viewfinder and six buttons (flash, gallery, grid, pause/resume, record and
 * switch camera). It also holds four grid line views with a Group over them, plus a background
 * view. Both inflate overloads create the tree and then call bind, and bind also accepts an
 * existing root. bind checks thirteen ids in a fixed order and constructs the binding only if all
 * are present. Otherwise it throws with the name of the first missing id.
 */
package com.valmeno.we_capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valmeno.we_capture.R;

public final class FragmentVideoBinding implements ViewBinding {
  /**
   * The root, exposed only through getRoot(); unlike the preview bindings, this class has no
   * separate layoutRoot field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnFlash;

  @NonNull
  public final ImageButton btnGallery;

  @NonNull
  public final ImageButton btnGrid;

  @NonNull
  public final ImageButton btnPauseResume;

  @NonNull
  public final ImageButton btnRecordVideo;

  @NonNull
  public final ImageButton btnSwitchCamera;

  /**
   * The first of four grid line views; two are horizontal and two are vertical, and groupGridLines
   * is the Group among the fields.
   */
  @NonNull
  public final View gridHorizontal1;

  @NonNull
  public final View gridHorizontal2;

  @NonNull
  public final View gridVertical1;

  @NonNull
  public final View gridVertical2;

  /**
   * A ConstraintLayout Group; setting its visibility applies to each view it references by id,
   * which for this name would be the grid lines above.
   */
  @NonNull
  public final Group groupGridLines;

  @NonNull
  public final View viewBg2;

  /**
   * The CameraX PreviewView that shows the camera feed.
   */
  @NonNull
  public final PreviewView viewFinder;

  /**
   * Private; bind calls it only after all thirteen lookups have returned non-null views.
   */
  private FragmentVideoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnFlash,
      @NonNull ImageButton btnGallery, @NonNull ImageButton btnGrid,
      @NonNull ImageButton btnPauseResume, @NonNull ImageButton btnRecordVideo,
      @NonNull ImageButton btnSwitchCamera, @NonNull View gridHorizontal1,
      @NonNull View gridHorizontal2, @NonNull View gridVertical1, @NonNull View gridVertical2,
      @NonNull Group groupGridLines, @NonNull View viewBg2, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnFlash = btnFlash;
    this.btnGallery = btnGallery;
    this.btnGrid = btnGrid;
    this.btnPauseResume = btnPauseResume;
    this.btnRecordVideo = btnRecordVideo;
    this.btnSwitchCamera = btnSwitchCamera;
    this.gridHorizontal1 = gridHorizontal1;
    this.gridHorizontal2 = gridHorizontal2;
    this.gridVertical1 = gridVertical1;
    this.gridVertical2 = gridVertical2;
    this.groupGridLines = groupGridLines;
    this.viewBg2 = viewBg2;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root comes back detached and its layout
    // attributes are not resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that the returned view is the layout root; the parent is
    // used only to resolve that root's layout attributes.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    if (attachToParent) {
      // parent must be non-null on this branch; the root is added before bind looks up its
      // children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A null result breaks out of this block, bypassing the return; id then holds the id of that
    // lookup. With thirteen lookups, a missing gridVertical2 means nine lookups succeeded first
    // and the last three never run.
    missingId: {
      id = R.id.btnFlash;
      ImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btnGallery;
      ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btnGrid;
      ImageButton btnGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnGrid == null) {
        break missingId;
      }

      id = R.id.btnPauseResume;
      ImageButton btnPauseResume = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseResume == null) {
        break missingId;
      }

      id = R.id.btnRecordVideo;
      ImageButton btnRecordVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordVideo == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.gridHorizontal1;
      View gridHorizontal1 = ViewBindings.findChildViewById(rootView, id);
      if (gridHorizontal1 == null) {
        break missingId;
      }

      id = R.id.gridHorizontal2;
      View gridHorizontal2 = ViewBindings.findChildViewById(rootView, id);
      if (gridHorizontal2 == null) {
        break missingId;
      }

      id = R.id.gridVertical1;
      View gridVertical1 = ViewBindings.findChildViewById(rootView, id);
      if (gridVertical1 == null) {
        break missingId;
      }

      id = R.id.gridVertical2;
      View gridVertical2 = ViewBindings.findChildViewById(rootView, id);
      if (gridVertical2 == null) {
        break missingId;
      }

      id = R.id.groupGridLines;
      // The declared type is a generic cast, so a view of a different class under this id throws
      // ClassCastException instead of taking the missing-view path.
      Group groupGridLines = ViewBindings.findChildViewById(rootView, id);
      if (groupGridLines == null) {
        break missingId;
      }

      id = R.id.viewBg2;
      View viewBg2 = ViewBindings.findChildViewById(rootView, id);
      if (viewBg2 == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The root cast happens only here, so a non-ConstraintLayout root with all children present
      // throws ClassCastException at this point.
      return new FragmentVideoBinding((ConstraintLayout) rootView, btnFlash, btnGallery, btnGrid,
          btnPauseResume, btnRecordVideo, btnSwitchCamera, gridHorizontal1, gridHorizontal2,
          gridVertical1, gridVertical2, groupGridLines, viewBg2, viewFinder);
    }
    // Converts the id to its name, e.g. com.valmeno.we_capture:id/viewFinder, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
