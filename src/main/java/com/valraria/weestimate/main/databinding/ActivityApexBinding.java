/*
 * Gives typed, non-null access to the views of the activity_apex layout. Callers either inflate
 * the layout through inflate or pass a root they already have to bind, and both paths end in bind.
 * bind looks up six required views by id in a fixed order and builds the holder only when it finds
 * all of them. The first id it cannot find stops the lookup and becomes a NullPointerException
 * naming that id.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.DrawingView;

/**
 * Binding for activity_apex: the toolbar, the sign-template page with its progress bar and refresh
 * button, the signature pad and its clean button.
 */
public final class ActivityApexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar apexAppBarToolbar;

  @NonNull
  public final DrawingView apexDrawingView;

  @NonNull
  public final Button cleanBtn;

  @NonNull
  public final Button refresh;

  @NonNull
  public final ProgressBar webProgressBar;

  @NonNull
  public final WebView webView;

  private ActivityApexBinding(@NonNull LinearLayout rootView, @NonNull Toolbar apexAppBarToolbar,
      @NonNull DrawingView apexDrawingView, @NonNull Button cleanBtn, @NonNull Button refresh,
      @NonNull ProgressBar webProgressBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.apexAppBarToolbar = apexAppBarToolbar;
    this.apexDrawingView = apexDrawingView;
    this.cleanBtn = cleanBtn;
    this.refresh = refresh;
    this.webProgressBar = webProgressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root that bind received, cast there to LinearLayout.
    return rootView;
  }

  @NonNull
  public static ActivityApexBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach false gives the root the parent's layout params.
    // addView then attaches it only on request, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_apex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApexBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the id it was looking for,
    // so the code after the block can name it. For example, if the toolbar is found but
    // apex_drawing_view is not, id is R.id.apex_drawing_view at the break.
    missingId: {
      id = R.id.apex_app_bar_toolbar;
      Toolbar apexAppBarToolbar = ViewBindings.findChildViewById(rootView, id);
      if (apexAppBarToolbar == null) {
        break missingId;
      }

      id = R.id.apex_drawing_view;
      DrawingView apexDrawingView = ViewBindings.findChildViewById(rootView, id);
      if (apexDrawingView == null) {
        break missingId;
      }

      id = R.id.clean_btn;
      Button cleanBtn = ViewBindings.findChildViewById(rootView, id);
      if (cleanBtn == null) {
        break missingId;
      }

      id = R.id.refresh;
      Button refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.web_progress_bar;
      ProgressBar webProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (webProgressBar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityApexBinding((LinearLayout) rootView, apexAppBarToolbar, apexDrawingView,
          cleanBtn, refresh, webProgressBar, webView);
    }
    // Reached only through a break. getResourceName turns the int id into its "package:id/name"
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
