/*
 * Inflates order_stage and binds two LinearLayouts, two TextViews and the root FrameLayout, which
 * it exposes under the name stage. inflate hands the new root to bind after attaching it if asked.
 * bind resolves the four descendants by ID and fails with a NullPointerException naming the first
 * missing one; otherwise it returns a binding with every field set.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;

public final class OrderStageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout completeLayout;

  @NonNull
  public final LinearLayout orderLayout;

  @NonNull
  public final TextView orderText;

  @NonNull
  public final FrameLayout stage;

  @NonNull
  public final TextView stageText;

  private OrderStageBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout completeLayout,
      @NonNull LinearLayout orderLayout, @NonNull TextView orderText, @NonNull FrameLayout stage,
      @NonNull TextView stageText) {
    this.rootView = rootView;
    this.completeLayout = completeLayout;
    this.orderLayout = orderLayout;
    this.orderText = orderText;
    this.stage = stage;
    this.stageText = stageText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderStageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderStageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView runs on it; the inflater uses
    // parent for layout params without attaching.
    View root = inflater.inflate(R.layout.order_stage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderStageBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides which ID is reported when several are missing: complete_layout is
    // checked first, stage_text last.
    missingId: {
      id = R.id.complete_layout;
      LinearLayout completeLayout = ViewBindings.findChildViewById(rootView, id);
      if (completeLayout == null) {
        break missingId;
      }

      id = R.id.order_layout;
      LinearLayout orderLayout = ViewBindings.findChildViewById(rootView, id);
      if (orderLayout == null) {
        break missingId;
      }

      id = R.id.order_text;
      TextView orderText = ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      // stage is rootView itself, obtained by cast because findChildViewById does not match the
      // root. A root that is not a FrameLayout throws ClassCastException here, before stage_text
      // is looked up.
      FrameLayout stage = (FrameLayout) rootView;

      id = R.id.stage_text;
      TextView stageText = ViewBindings.findChildViewById(rootView, id);
      if (stageText == null) {
        break missingId;
      }

      return new OrderStageBinding((FrameLayout) rootView, completeLayout, orderLayout, orderText,
          stage, stageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
