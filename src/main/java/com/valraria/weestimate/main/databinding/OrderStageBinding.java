/*
 * Binds the order_stage layout, a FrameLayout root with two LinearLayouts and two TextViews, to
 * typed fields. inflate inflates the layout detached, optionally adds it to a parent, and passes
 * the root to bind. bind resolves completeLayout, orderLayout, orderText and stageText by ID in
 * that order and throws with the name of the first one missing. The stage field needs no lookup,
 * because it is the root itself.
 */
package com.valraria.weestimate.main.databinding;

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

import com.valraria.weestimate.main.R;

public final class OrderStageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout completeLayout;

  @NonNull
  public final LinearLayout orderLayout;

  @NonNull
  public final TextView orderText;

  /**
   * Same object as rootView: bind assigns the cast root to it rather than searching for a child.
   */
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
    // Delegates with no parent and no attaching, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderStageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; when attachToParent is true the addView below does
    // it, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.order_stage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderStageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its ID in id before the search, so a break leaves the first missing ID
    // there; if order_layout is absent, order_text and stage_text are never checked.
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

      // Casting here, before stage_text is checked, means a non-FrameLayout root throws
      // ClassCastException even when stage_text is also missing.
      FrameLayout stage = (FrameLayout) rootView;

      id = R.id.stage_text;
      TextView stageText = ViewBindings.findChildViewById(rootView, id);
      if (stageText == null) {
        break missingId;
      }

      return new OrderStageBinding((FrameLayout) rootView, completeLayout, orderLayout, orderText,
          stage, stageText);
    }
    // Turns the recorded ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
