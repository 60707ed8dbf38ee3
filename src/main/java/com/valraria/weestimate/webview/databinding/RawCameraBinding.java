/*
 * Wraps the raw_camera layout, a FrameLayout root whose tree must contain a TextureView, an
 * ImageView, three ImageButtons, a Button and a ConstraintLayout with fixed IDs. An inflate
 * overload builds the tree and passes the root to bind. bind resolves each view by ID in a fixed
 * order and stops at the first absent one, throwing a NullPointerException that carries its
 * resource name. Otherwise it returns a holder whose final fields callers use directly.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;

public final class RawCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final ImageButton btnCapture;

  @NonNull
  public final ImageButton btnFlash;

  @NonNull
  public final ImageButton btnLock;

  @NonNull
  public final ImageView cameraGate;

  /**
   * Set from the root by cast, not by lookup, so it is the same object that getRoot() returns.
   */
  @NonNull
  public final FrameLayout cameraMainLayout;

  @NonNull
  public final ConstraintLayout mainBtnLayout;

  @NonNull
  public final TextureView textureView;

  /**
   * Private; only bind creates instances, after confirming every view exists.
   */
  private RawCameraBinding(@NonNull FrameLayout rootView, @NonNull Button btnBack,
      @NonNull ImageButton btnCapture, @NonNull ImageButton btnFlash,
      @NonNull ImageButton btnLock, @NonNull ImageView cameraGate,
      @NonNull FrameLayout cameraMainLayout, @NonNull ConstraintLayout mainBtnLayout,
      @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCapture = btnCapture;
    this.btnFlash = btnFlash;
    this.btnLock = btnLock;
    this.cameraGate = cameraGate;
    this.cameraMainLayout = cameraMainLayout;
    this.mainBtnLayout = mainBtnLayout;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RawCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RawCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new FrameLayout, which bind casts; with
    // true it would return parent instead.
    View root = inflater.inflate(R.layout.raw_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run from btn_back to textureView, so if btn_flash and textureView are both missing,
   * only btn_flash is named.
   */
  @NonNull
  public static RawCameraBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      ImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_flash;
      ImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btn_lock;
      ImageButton btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.camera_gate;
      ImageView cameraGate = ViewBindings.findChildViewById(rootView, id);
      if (cameraGate == null) {
        break missingId;
      }

      // The root stands in for cameraMainLayout; a root that is not a FrameLayout throws a
      // ClassCastException here, after the first five lookups have passed.
      FrameLayout cameraMainLayout = (FrameLayout) rootView;

      id = R.id.main_btn_layout;
      ConstraintLayout mainBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnLayout == null) {
        break missingId;
      }

      id = R.id.textureView;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their view; the root fills both rootView and
      // cameraMainLayout.
      return new RawCameraBinding((FrameLayout) rootView, btnBack, btnCapture, btnFlash, btnLock,
          cameraGate, cameraMainLayout, mainBtnLayout, textureView);
    }
    // If only the texture view is absent, the message ends in
    // "com.valraria.weestimate.webview:id/textureView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
