/*
 * Binds the photo_preview layout, whose root is a ConstraintLayout, to typed fields: a
 * ProgressBar, an ImageView, a label Button, three VerticalButton and three plain Button fields,
 * and two LinearLayouts. inflate inflates the layout detached, adds it to a parent only when
 * asked, and hands the root to bind. bind checks each child by ID in field order and throws with
 * the resource name of the first one missing, so a returned binding has no null field. The
 * photoPreview field is the root itself rather than a looked-up child.
 */
package com.valraria.weestimate.main.databinding;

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

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.VerticalButton;

public final class PhotoPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to the camelCase ID altCameraProgressBar, so a rename in the layout must keep that exact
   * spelling.
   */
  @NonNull
  public final ProgressBar altCameraProgressBar;

  /**
   * The finish, ok and retry Land fields expect VerticalButton and the matching Port fields expect
   * Button; a layout that declares another class for one of these IDs makes the assignment in bind
   * throw ClassCastException.
   */
  @NonNull
  public final VerticalButton btnFinishLand;

  @NonNull
  public final Button btnFinishPort;

  @NonNull
  public final VerticalButton btnOkLand;

  @NonNull
  public final Button btnOkPort;

  @NonNull
  public final VerticalButton btnRetryLand;

  @NonNull
  public final Button btnRetryPort;

  @NonNull
  public final ImageView imageViewPreview;

  /**
   * A single Button with no Land or Port counterpart, bound to label_btn.
   */
  @NonNull
  public final Button labelBtn;

  @NonNull
  public final LinearLayout landPreviewBtns;

  /**
   * Holds the same ConstraintLayout as rootView, since bind assigns the cast root here instead of
   * searching for a photo_preview child.
   */
  @NonNull
  public final ConstraintLayout photoPreview;

  @NonNull
  public final LinearLayout portPreviewBtns;

  private PhotoPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar altCameraProgressBar, @NonNull VerticalButton btnFinishLand,
      @NonNull Button btnFinishPort, @NonNull VerticalButton btnOkLand, @NonNull Button btnOkPort,
      @NonNull VerticalButton btnRetryLand, @NonNull Button btnRetryPort,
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
  public static PhotoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attaching off, so the returned root has no container until
    // the caller adds one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that root is the layout's own ConstraintLayout;
    // attaching then happens through addView, which throws NullPointerException when parent is
    // null.
    View root = inflater.inflate(R.layout.photo_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first writes its ID to id, so a break carries the first missing ID out of the
    // block; with btn_finish_land and label_btn both absent, only btn_finish_land is reported.
    missingId: {
      id = R.id.altCameraProgressBar;
      ProgressBar altCameraProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (altCameraProgressBar == null) {
        break missingId;
      }

      id = R.id.btn_finish_land;
      VerticalButton btnFinishLand = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishLand == null) {
        break missingId;
      }

      id = R.id.btn_finish_port;
      Button btnFinishPort = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishPort == null) {
        break missingId;
      }

      id = R.id.btn_ok_land;
      VerticalButton btnOkLand = ViewBindings.findChildViewById(rootView, id);
      if (btnOkLand == null) {
        break missingId;
      }

      id = R.id.btn_ok_port;
      Button btnOkPort = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPort == null) {
        break missingId;
      }

      id = R.id.btn_retry_land;
      VerticalButton btnRetryLand = ViewBindings.findChildViewById(rootView, id);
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

      // No lookup and no break at this step; a root that is not a ConstraintLayout throws
      // ClassCastException here, after all earlier children were found.
      ConstraintLayout photoPreview = (ConstraintLayout) rootView;

      id = R.id.port_preview_btns;
      LinearLayout portPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (portPreviewBtns == null) {
        break missingId;
      }

      // The root's cast already succeeded for photoPreview, so this second cast cannot fail once
      // this line is reached.
      return new PhotoPreviewBinding((ConstraintLayout) rootView, altCameraProgressBar,
          btnFinishLand, btnFinishPort, btnOkLand, btnOkPort, btnRetryLand, btnRetryPort,
          imageViewPreview, labelBtn, landPreviewBtns, photoPreview, portPreviewBtns);
    }
    // Reached only through a break; getResourceName expands id to its full name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
