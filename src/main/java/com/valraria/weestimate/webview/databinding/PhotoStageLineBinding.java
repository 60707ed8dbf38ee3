/*
 * Wraps the photo_stage_line layout, whose root is a LinearLayout and whose tree must hold a
 * HorizontalScrollView and a LinearLayout with fixed IDs. inflate creates the tree and passes the
 * root to bind, which finds both views and either returns the holder or throws a
 * NullPointerException naming the first one absent.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;

public final class PhotoStageLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout scrollLayout;

  @NonNull
  public final HorizontalScrollView scrollView;

  private PhotoStageLineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout scrollLayout, @NonNull HorizontalScrollView scrollView) {
    this.rootView = rootView;
    this.scrollLayout = scrollLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoStageLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoStageLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the new root, not parent, is returned; attaching, when asked
    // for, is the next step.
    View root = inflater.inflate(R.layout.photo_stage_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoStageLineBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // scroll_layout is checked before scroll_view, so if both are absent the message names
      // scroll_layout.
      id = R.id.scroll_layout;
      LinearLayout scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass, so a missing child is reported before a
      // root of the wrong type would be.
      return new PhotoStageLineBinding((LinearLayout) rootView, scrollLayout, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
