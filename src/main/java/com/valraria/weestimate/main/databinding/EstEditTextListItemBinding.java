/*
 * Wraps a layout whose whole content is a single TextView, so the binding exposes nothing but its
 * root; bind checks the view for null and casts it.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valraria.weestimate.main.R;

public final class EstEditTextListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private EstEditTextListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EstEditTextListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the TextView gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EstEditTextListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.est_edit_text_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EstEditTextListItemBinding bind(@NonNull View rootView) {
    // With no views to look up there is no labeled block. A null root is reported here with the
    // message "rootView", and a root that is not a TextView throws ClassCastException on the cast
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EstEditTextListItemBinding((TextView) rootView);
  }
}
