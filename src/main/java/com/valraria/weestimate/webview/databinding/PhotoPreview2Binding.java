/*
 * Wraps the photo_preview2 layout in an object whose final fields point straight at its views, so
 * callers skip repeated lookups. An inflate overload builds the view tree and hands its root to
 * bind. bind looks up each required view by ID in a fixed order and throws a NullPointerException
 * naming the first one it cannot find. Otherwise it passes every reference to the private
 * constructor, and the fields never change after that. The ConstraintLayout root is reached
 * through getRoot() and also through a public field.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;
import com.valmeno.we_capture.ui.VerticalButton2;

public final class PhotoPreview2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar altCameraProgressBar;

  @NonNull
  public final VerticalButton2 btnFinishLand;

  @NonNull
  public final Button btnFinishPort;

  @NonNull
  public final VerticalButton2 btnOkLand;

  @NonNull
  public final Button btnOkPort;

  @NonNull
  public final VerticalButton2 btnRetryLand;

  @NonNull
  public final Button btnRetryPort;

  @NonNull
  public final ImageView imageViewPreview;

  @NonNull
  public final Button labelBtn;

  @NonNull
  public final LinearLayout landPreviewBtns;

  /**
   * Not looked up by ID: bind sets it by casting the root, so it is always the same instance as
   * rootView and getRoot().
   */
  @NonNull
  public final ConstraintLayout photoPreview;

  @NonNull
  public final LinearLayout portPreviewBtns;

  /**
   * Private, so instances come only from bind, which has already found every argument; the
   * constructor just stores the references.
   */
  private PhotoPreview2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar altCameraProgressBar, @NonNull VerticalButton2 btnFinishLand,
      @NonNull Button btnFinishPort, @NonNull VerticalButton2 btnOkLand, @NonNull Button btnOkPort,
      @NonNull VerticalButton2 btnRetryLand, @NonNull Button btnRetryPort,
      @NonNull ImageView imageViewPreview, @NonNull Button labelBtn,
      @NonNull LinearLayout landPreviewBtns, @NonNull ConstraintLayout photoPreview,
      @NonNull LinearLayout portPreviewBtns) {
    this.rootView = rootView;
    this.altCameraProgressBar = altCameraProgressBar;
    this.btnFinishLand = btnFinishLand;
    this.btnFinishPort = btnFinishPort;
    this.btnOkLand = btnOkLand;
    this.btnOkPort = btnOkPort;
    this.btnRetryLand = btnRetryLand;
    this.btnRetryPort = btnRetryPort;
    this.imageViewPreview = imageViewPreview;
    this.labelBtn = labelBtn;
    this.landPreviewBtns = landPreviewBtns;
    this.photoPreview = photoPreview;
    this.portPreviewBtns = portPreviewBtns;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPreview2Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container, so the caller
    // sizes it when adding it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPreview2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because true would make inflate return
    // the parent instead of the new root, and bind needs the root; passing parent still lets the
    // root take layout params suited to it.
    View root = inflater.inflate(R.layout.photo_preview2, parent, false);
    if (attachToParent) {
      // Added here only on request; with attachToParent false the caller must add getRoot() to a
      // container itself.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable directly on a tree inflated elsewhere. Because the checks run in a fixed order, if
   * both btn_ok_land and label_btn are absent, only btn_ok_land appears in the exception.
   */
  @NonNull
  public static PhotoPreview2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.altCameraProgressBar;
      ProgressBar altCameraProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (altCameraProgressBar == null) {
        break missingId;
      }

      id = R.id.btn_finish_land;
      VerticalButton2 btnFinishLand = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishLand == null) {
        break missingId;
      }

      id = R.id.btn_finish_port;
      Button btnFinishPort = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishPort == null) {
        break missingId;
      }

      id = R.id.btn_ok_land;
      VerticalButton2 btnOkLand = ViewBindings.findChildViewById(rootView, id);
      if (btnOkLand == null) {
        break missingId;
      }

      id = R.id.btn_ok_port;
      Button btnOkPort = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPort == null) {
        break missingId;
      }

      id = R.id.btn_retry_land;
      VerticalButton2 btnRetryLand = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryLand == null) {
        break missingId;
      }

      id = R.id.btn_retry_port;
      Button btnRetryPort = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryPort == null) {
        break missingId;
      }

      id = R.id.image_view_preview;
      ImageView imageViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreview == null) {
        break missingId;
      }

      id = R.id.label_btn;
      Button labelBtn = ViewBindings.findChildViewById(rootView, id);
      if (labelBtn == null) {
        break missingId;
      }

      id = R.id.land_preview_btns;
      LinearLayout landPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (landPreviewBtns == null) {
        break missingId;
      }

      // Taken by cast because this view is the root itself. If the root is not a ConstraintLayout,
      // a ClassCastException is thrown here, after the first ten lookups, instead of the
      // missing-view exception.
      ConstraintLayout photoPreview = (ConstraintLayout) rootView;

      id = R.id.port_preview_btns;
      LinearLayout portPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (portPreviewBtns == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the root goes in twice, as rootView and as
      // photoPreview.
      return new PhotoPreview2Binding((ConstraintLayout) rootView, altCameraProgressBar,
          btnFinishLand, btnFinishPort, btnOkLand, btnOkPort, btnRetryLand, btnRetryPort,
          imageViewPreview, labelBtn, landPreviewBtns, photoPreview, portPreviewBtns);
    }
    // getResourceName gives the full "package:type/entry" form, so a missing btn_ok_port ends the
    // message with "com.valraria.weestimate.webview:id/btn_ok_port".
    String missingId = rootView.getResources().getResourceName(id);
    // Any of the eleven absent views ends here with the same exception type, so only the message
    // tells them apart.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
