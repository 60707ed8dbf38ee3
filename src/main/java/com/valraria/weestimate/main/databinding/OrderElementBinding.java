/*
 * Binds the order element layout, a LinearLayout with a HorizontalScrollView and a LinearLayout
 * named scrollLayout below it, to typed references. bind finds scrollLayout first, then the scroll
 * view, and fails with the resource name of the first one missing.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;

public final class OrderElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id below the root, so this is a separate view from rootView even though both are
   * LinearLayouts.
   */
  @NonNull
  public final LinearLayout scrollLayout;

  @NonNull
  public final HorizontalScrollView scrollView;

  private OrderElementBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout scrollLayout,
      @NonNull HorizontalScrollView scrollView) {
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
  public static OrderElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens afterwards and only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.order_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderElementBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips construction; id then holds the id of the view that was
    // null, and the code after the block turns it into the message.
    missingId: {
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

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new OrderElementBinding((LinearLayout) rootView, scrollLayout, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
