/*
 * Wraps the prefs_email_edit layout, whose only view is its root EditText, in a binding exposed
 * through getRoot(). inflate inflates the layout detached, adds it to a parent only on request and
 * passes it to bind, which checks for null and casts the root.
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

public final class PrefsEmailEditBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private PrefsEmailEditBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefsEmailEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container's layout params and is not added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefsEmailEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attaching is left to addView below, which fails
    // with NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.prefs_email_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefsEmailEditBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException naming rootView rather than failing later at the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the EditText; no child views are resolved, and a root of another type
    // throws ClassCastException.
    return new PrefsEmailEditBinding((EditText) rootView);
  }
}
