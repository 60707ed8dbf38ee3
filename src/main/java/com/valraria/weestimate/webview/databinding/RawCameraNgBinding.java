/*
 * Wraps the raw_camera_ng layout, a FrameLayout root whose tree must contain a CameraX
 * PreviewView, two ConstraintLayouts, an ImageView, three ImageButtons and a Button, each with a
 * fixed ID. An inflate overload creates the tree and hands the root to bind. bind finds each view
 * in a fixed order, returning an immutable holder when all exist. At the first absent view it
 * throws a NullPointerException carrying that view's resource name. The root is exposed both by
 * getRoot() and as cameraMainLayout.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;

public final class RawCameraNgBinding implements ViewBinding {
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

  /**
   * Found by its own ID; it and mainBtnLayout are both ConstraintLayouts, so only the IDs keep the
   * two fields from being swapped.
   */
  @NonNull
  public final ConstraintLayout cameraConstLayout;

  @NonNull
  public final ImageView cameraGate;

  /**
   * Not looked up: bind assigns the cast root, so this is the same instance getRoot() returns.
   */
  @NonNull
  public final FrameLayout cameraMainLayout;

  @NonNull
  public final ConstraintLayout mainBtnLayout;

  /**
   * The CameraX PreviewView, checked last in bind, so it is reported only after every other view
   * has been found.
   */
  @NonNull
  public final PreviewView viewFinder;

  /**
   * Private, so bind is the only way in; it supplies the ten references after verifying them.
   */
  private RawCameraNgBinding(@NonNull FrameLayout rootView, @NonNull Button btnBack,
      @NonNull ImageButton btnCapture, @NonNull ImageButton btnFlash,
      @NonNull ImageButton btnLock, @NonNull ConstraintLayout cameraConstLayout,
      @NonNull ImageView cameraGate, @NonNull FrameLayout cameraMainLayout,
      @NonNull ConstraintLayout mainBtnLayout, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCapture = btnCapture;
    this.btnFlash = btnFlash;
    this.btnLock = btnLock;
    this.cameraConstLayout = cameraConstLayout;
    this.cameraGate = cameraGate;
    this.cameraMainLayout = cameraMainLayout;
    this.mainBtnLayout = mainBtnLayout;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RawCameraNgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RawCameraNgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the call returns the new root rather than parent; parent still
    // supplies layout params when given.
    View root = inflater.inflate(R.layout.raw_camera_ng, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on an already inflated tree. With camera_const_layout and viewFinder both missing, the
   * exception names camera_const_layout, because it comes earlier in the order.
   */
  @NonNull
  public static RawCameraNgBinding bind(@NonNull View rootView) {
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

      id = R.id.camera_const_layout;
      ConstraintLayout cameraConstLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraConstLayout == null) {
        break missingId;
      }

      id = R.id.camera_gate;
      ImageView cameraGate = ViewBindings.findChildViewById(rootView, id);
      if (cameraGate == null) {
        break missingId;
      }

      // A cast rather than a lookup because this is the root itself; a non-FrameLayout root throws
      // a ClassCastException here, after six lookups.
      FrameLayout cameraMainLayout = (FrameLayout) rootView;

      id = R.id.main_btn_layout;
      ConstraintLayout mainBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainBtnLayout == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as cameraMainLayout.
      return new RawCameraNgBinding((FrameLayout) rootView, btnBack, btnCapture, btnFlash, btnLock,
          cameraConstLayout, cameraGate, cameraMainLayout, mainBtnLayout, viewFinder);
    }
    // The message carries the full resource name, e.g.
    // "com.valraria.weestimate.webview:id/viewFinder" when the preview view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
