/*
 * Binds the order_main_text layout, whose root is a FrameLayout holding a VerticalTextView2 and a
 * TextView, to typed fields so callers skip repeated view lookups. A binding comes from one of the
 * inflate overloads, which end in bind, or from bind on a root the caller already inflated. bind
 * resolves each child by ID and fails fast with the name of the first ID it cannot find. So any
 * binding it returns has every field set.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.VerticalTextView2;

public final class OrderMainTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VerticalTextView2 mainTextLand;

  @NonNull
  public final TextView mainTextPort;

  private OrderMainTextBinding(@NonNull FrameLayout rootView, @NonNull VerticalTextView2 mainTextLand,
      @NonNull TextView mainTextPort) {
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
  public static OrderMainTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderMainTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here and attaching is done by the explicit addView below;
    // calling with attachToParent true and a null parent throws NullPointerException at that
    // addView.
    View root = inflater.inflate(R.layout.order_main_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderMainTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labeled block leaves
    // id holding the first ID that was not found; if main_text_land is absent, main_text_port is
    // never searched.
    missingId: {
      id = R.id.main_text_land;
      VerticalTextView2 mainTextLand = ViewBindings.findChildViewById(rootView, id);
      if (mainTextLand == null) {
        break missingId;
      }

      id = R.id.main_text_port;
      TextView mainTextPort = ViewBindings.findChildViewById(rootView, id);
      if (mainTextPort == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after both children are found, so a root of another
      // type throws ClassCastException here rather than the missing-view error.
      return new OrderMainTextBinding((FrameLayout) rootView, mainTextLand, mainTextPort);
    }
    // getResourceName turns the failing ID into its full package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
