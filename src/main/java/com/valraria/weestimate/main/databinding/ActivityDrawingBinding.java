/*
 * Gives typed, non-null access to the two views of the activity_drawing layout. inflate builds the
 * view tree and hands its root to bind. bind finds appBarToolbar and then drawingView by id and
 * builds the holder only if both exist; otherwise it throws a NullPointerException naming the
 * first id it could not find.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.DrawingView;

/**
 * Binding for activity_drawing, exposing appBarToolbar and drawingView under a LinearLayout root.
 */
public final class ActivityDrawingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBarToolbar;

  @NonNull
  public final DrawingView drawingView;

  private ActivityDrawingBinding(@NonNull LinearLayout rootView, @NonNull Toolbar appBarToolbar,
      @NonNull DrawingView drawingView) {
    this.rootView = rootView;
    this.appBarToolbar = appBarToolbar;
    this.drawingView = drawingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrawingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither given a container's layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_drawing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawingBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to the missing view's id. That id feeds the
    // message below.
    missingId: {
      id = R.id.app_bar_toolbar;
      Toolbar appBarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (appBarToolbar == null) {
        break missingId;
      }

      id = R.id.drawing_view;
      DrawingView drawingView = ViewBindings.findChildViewById(rootView, id);
      if (drawingView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityDrawingBinding((LinearLayout) rootView, appBarToolbar, drawingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
