/*
 * Inflates camera_text_two_sides and binds two text views to a FrameLayout root: a
 * VerticalTextView3 under main_text_land and a plain TextView under main_text_port. inflate hands
 * the new root to bind, which finds both views by ID. bind throws a NullPointerException naming
 * the first absent one, and otherwise returns a binding whose fields are all non-null.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;
import com.valmeno.we_capture.ui.VerticalTextView3;

public final class CameraTextTwoSidesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VerticalTextView3 mainTextLand;

  @NonNull
  public final TextView mainTextPort;

  private CameraTextTwoSidesBinding(@NonNull FrameLayout rootView,
      @NonNull VerticalTextView3 mainTextLand, @NonNull TextView mainTextPort) {
    this.rootView = rootView;
    this.mainTextLand = mainTextLand;
    this.mainTextPort = mainTextPort;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraTextTwoSidesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraTextTwoSidesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws at addView; false returns the root unattached
    // even when a parent is given.
    View root = inflater.inflate(R.layout.camera_text_two_sides, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraTextTwoSidesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run land then port, so when both views are absent the message names main_text_land.
    missingId: {
      id = R.id.main_text_land;
      VerticalTextView3 mainTextLand = ViewBindings.findChildViewById(rootView, id);
      if (mainTextLand == null) {
        break missingId;
      }

      id = R.id.main_text_port;
      TextView mainTextPort = ViewBindings.findChildViewById(rootView, id);
      if (mainTextPort == null) {
        break missingId;
      }

      // The root must be a FrameLayout; the cast throws ClassCastException otherwise, after both
      // lookups have already succeeded.
      return new CameraTextTwoSidesBinding((FrameLayout) rootView, mainTextLand, mainTextPort);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
