/*
 * Inflates activity_web_view and binds its app bar, web view, refresh button, progress bar and
 * drawer into final fields. The single-argument inflate delegates with no parent; the
 * three-argument form inflates, attaches if asked, then hands the root to bind. bind is also the
 * entry point for a view that is already inflated. It either returns a binding with every field
 * set or throws, so callers never see a null field.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityWebViewBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final WebView mainWebView;

  @NonNull
  public final ImageButton refresh;

  @NonNull
  public final ProgressBar webProgressBar;

  @NonNull
  public final DrawerLayout webViewDrawerLayout;

  private ActivityWebViewBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull WebView mainWebView, @NonNull ImageButton refresh,
      @NonNull ProgressBar webProgressBar, @NonNull DrawerLayout webViewDrawerLayout) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.mainWebView = mainWebView;
    this.refresh = refresh;
    this.webProgressBar = webProgressBar;
    this.webViewDrawerLayout = webViewDrawerLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false sizes the root from parent's layout params
    // without adding it. addView then attaches when asked, so a null parent with attachToParent
    // true fails there.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first absent view. id then names that view in the
    // exception, e.g. "com.valraria.weestimate.webview:id/refresh".
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches the views under rootView rather than rootView itself. It
      // returns null when rootView is not a ViewGroup, so a wrong kind of root fails on this first
      // lookup.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.main_web_view;
      WebView mainWebView = ViewBindings.findChildViewById(rootView, id);
      if (mainWebView == null) {
        break missingId;
      }

      id = R.id.refresh;
      ImageButton refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.web_progress_bar;
      ProgressBar webProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (webProgressBar == null) {
        break missingId;
      }

      // The drawer field is the root itself, taken by cast rather than lookup, so
      // webViewDrawerLayout and getRoot() return the same object.
      DrawerLayout webViewDrawerLayout = (DrawerLayout) rootView;

      return new ActivityWebViewBinding((DrawerLayout) rootView, appBarLayout, mainWebView, refresh,
          webProgressBar, webViewDrawerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
