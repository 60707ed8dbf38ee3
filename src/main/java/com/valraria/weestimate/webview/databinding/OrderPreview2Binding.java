/*
 * Inflates order_preview2 and binds its image preview, progress bar, two button containers and
 * paired ok, retry and more buttons. Each button comes as a VerticalButton2 for the land ID and a
 * plain Button for the port ID. bind looks the views up one by one and throws on the first one
 * missing, so every public field of a returned binding is non-null. The root FrameLayout is
 * exposed twice, through getRoot() and the photoPreview field.
 */
package com.valraria.weestimate.webview.databinding;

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

import com.valraria.weestimate.webview.R;
import com.valmeno.we_capture.ui.VerticalButton2;

public final class OrderPreview2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VerticalButton2 btnMoreLand;

  @NonNull
  public final Button btnMorePort;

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
  public final LinearLayout landPreviewBtns;

  @NonNull
  public final ProgressBar orderCameraProgressBar;

  @NonNull
  public final FrameLayout photoPreview;

  @NonNull
  public final LinearLayout portPreviewBtns;

  private OrderPreview2Binding(@NonNull FrameLayout rootView,
      @NonNull VerticalButton2 btnMoreLand, @NonNull Button btnMorePort,
      @NonNull VerticalButton2 btnOkLand, @NonNull Button btnOkPort,
      @NonNull VerticalButton2 btnRetryLand, @NonNull Button btnRetryPort,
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
  public static OrderPreview2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderPreview2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is built against parent for its layout params but attached only by the addView
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.order_preview2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderPreview2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step overwrites id before searching. If, say, btn_ok_port is absent, id still equals
      // R.id.btn_ok_port when the block is left, so the exception names that view and not an
      // earlier one.
      id = R.id.btn_more_land;
      VerticalButton2 btnMoreLand = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreLand == null) {
        break missingId;
      }

      id = R.id.btn_more_port;
      Button btnMorePort = ViewBindings.findChildViewById(rootView, id);
      if (btnMorePort == null) {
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

      id = R.id.land_preview_btns;
      LinearLayout landPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (landPreviewBtns == null) {
        break missingId;
      }

      id = R.id.orderCameraProgressBar;
      ProgressBar orderCameraProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (orderCameraProgressBar == null) {
        break missingId;
      }

      // photoPreview is the root itself; findChildViewById only searches beneath rootView, so this
      // view is taken by cast instead. The cast throws ClassCastException if the root is not a
      // FrameLayout, before port_preview_btns is checked.
      FrameLayout photoPreview = (FrameLayout) rootView;

      id = R.id.port_preview_btns;
      LinearLayout portPreviewBtns = ViewBindings.findChildViewById(rootView, id);
      if (portPreviewBtns == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several arguments share a
      // type (three VerticalButton2, three Button, two LinearLayout, two FrameLayout), so a swap
      // would still compile yet bind the wrong view.
      return new OrderPreview2Binding((FrameLayout) rootView, btnMoreLand, btnMorePort, btnOkLand,
          btnOkPort, btnRetryLand, btnRetryPort, imageViewPreview, landPreviewBtns,
          orderCameraProgressBar, photoPreview, portPreviewBtns);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // message alone identifies which layout view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
