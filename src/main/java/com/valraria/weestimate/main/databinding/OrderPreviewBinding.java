/*
 * Binds the order_preview layout to typed fields: an ImageView, a ProgressBar, three
 * VerticalButton fields and three plain Button fields, the LinearLayouts land_preview_btns and
 * port_preview_btns, and the FrameLayout root. Callers get a binding from inflate, which inflates
 * detached and can add the root to a parent, or from bind on an existing root. bind looks up every
 * child in a fixed order, stops at the first missing one and throws with its resource name.
 * Success therefore means all eleven view fields are non-null.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.VerticalButton;

public final class OrderPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The three Land fields are typed VerticalButton and the three Port fields plain Button; the
   * layout must declare matching view classes, or the assignment of the lookup result in bind
   * throws ClassCastException.
   */
  @NonNull
  public final VerticalButton btnMoreLand;

  @NonNull
  public final Button btnMorePort;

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

  @NonNull
  public final LinearLayout landPreviewBtns;

  @NonNull
  public final ProgressBar orderCameraProgressBar;

  /**
   * photoPreview is never looked up: bind sets it to the root view itself, so it and getRoot()
   * return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout photoPreview;

  @NonNull
  public final LinearLayout portPreviewBtns;

  private OrderPreviewBinding(@NonNull FrameLayout rootView, @NonNull VerticalButton btnMoreLand,
      @NonNull Button btnMorePort, @NonNull VerticalButton btnOkLand, @NonNull Button btnOkPort,
      @NonNull VerticalButton btnRetryLand, @NonNull Button btnRetryPort,
      @NonNull ImageView imageViewPreview, @NonNull LinearLayout landPreviewBtns,
      @NonNull ProgressBar orderCameraProgressBar, @NonNull FrameLayout photoPreview,
      @NonNull LinearLayout portPreviewBtns) {
    this.rootView = rootView;
    this.btnMoreLand = btnMoreLand;
    this.btnMorePort = btnMorePort;
    this.btnOkLand = btnOkLand;
    this.btnOkPort = btnOkPort;
    this.btnRetryLand = btnRetryLand;
    this.btnRetryPort = btnRetryPort;
    this.imageViewPreview = imageViewPreview;
    this.landPreviewBtns = landPreviewBtns;
    this.orderCameraProgressBar = orderCameraProgressBar;
    this.photoPreview = photoPreview;
    this.portPreviewBtns = portPreviewBtns;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement of the returned root to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches (false is passed) so bind always receives the inflated layout
    // root, not the parent; the addView below then attaches it when asked, and throws
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.order_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and each one sets id before searching, so when several views are
    // missing only the first in this order is named; with btn_ok_port and image_view_preview both
    // absent, the message names btn_ok_port.
    missingId: {
      id = R.id.btn_more_land;
      VerticalButton btnMoreLand = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreLand == null) {
        break missingId;
      }

      id = R.id.btn_more_port;
      Button btnMorePort = ViewBindings.findChildViewById(rootView, id);
      if (btnMorePort == null) {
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

      id = R.id.land_preview_btns;
      LinearLayout landPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (landPreviewBtns == null) {
        break missingId;
      }

      // This ID is camelCase unlike the others here, so it must match the layout's ID spelling
      // exactly.
      id = R.id.orderCameraProgressBar;
      ProgressBar orderCameraProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (orderCameraProgressBar == null) {
        break missingId;
      }

      // No lookup and no break here: the root stands in for photo_preview, so id keeps the
      // progress bar ID until the next step overwrites it.
      FrameLayout photoPreview = (FrameLayout) rootView;

      id = R.id.port_preview_btns;
      LinearLayout portPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (portPreviewBtns == null) {
        break missingId;
      }

      // The root was already cast to FrameLayout for photoPreview, so a root of another type has
      // failed with ClassCastException before this point, after all earlier lookups succeeded.
      return new OrderPreviewBinding((FrameLayout) rootView, btnMoreLand, btnMorePort, btnOkLand,
          btnOkPort, btnRetryLand, btnRetryPort, imageViewPreview, landPreviewBtns,
          orderCameraProgressBar, photoPreview, portPreviewBtns);
    }
    // Reached only by a break; id is the ID whose lookup returned null, and getResourceName gives
    // its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
