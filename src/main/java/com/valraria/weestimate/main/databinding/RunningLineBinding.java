/*
 * Wraps the running_line layout, whose LinearLayout root must hold a TextView and a MarqueeView
 * found by id. The inflate overloads inflate the layout, optionally add it to a parent, then call
 * bind. bind checks marquee_text_view first, then running_line, and throws a NullPointerException
 * naming the first id it does not find.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.MarqueeView;

public final class RunningLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView marqueeTextView;

  @NonNull
  public final MarqueeView runningLine;

  private RunningLineBinding(@NonNull LinearLayout rootView, @NonNull TextView marqueeTextView,
      @NonNull MarqueeView runningLine) {
    this.rootView = rootView;
    this.marqueeTextView = marqueeTextView;
    this.runningLine = runningLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RunningLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RunningLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; when attachToParent is true the parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.running_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RunningLineBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so the error path below reports whichever view was
    // missing.
    missingId: {
      id = R.id.marquee_text_view;
      TextView marqueeTextView = ViewBindings.findChildViewById(rootView, id);
      if (marqueeTextView == null) {
        break missingId;
      }

      id = R.id.running_line;
      MarqueeView runningLine = ViewBindings.findChildViewById(rootView, id);
      if (runningLine == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails with
      // ClassCastException.
      return new RunningLineBinding((LinearLayout) rootView, marqueeTextView, runningLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
