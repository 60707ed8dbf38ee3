/*
 * Wraps the prefs_edit_text layout, a lone EditText that is the root view, in a binding with no
 * child fields. Either inflate overload inflates the layout, optionally attaches it to a parent
 * and passes it to bind, which null-checks and casts the root.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valraria.weestimate.main.R;

public final class PrefsEditTextBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private PrefsEditTextBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefsEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefsEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true the addView below does, and it
    // throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.prefs_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefsEditTextBinding bind(@NonNull View rootView) {
    // Rejects a null root with a NullPointerException naming rootView, even though the parameter
    // is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The EditText is the whole layout, so casting the root is all bind does; any other view type
    // throws ClassCastException.
    return new PrefsEditTextBinding((EditText) rootView);
  }
}
