/*
 * Wraps the prefs_password_edit layout, a single EditText serving as root, in a binding that only
 * exposes that root. inflate inflates the layout without attaching, attaches it through addView
 * when asked and hands it to bind, which null-checks the root and casts it to EditText.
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

public final class PrefsPasswordEditBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private PrefsPasswordEditBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefsPasswordEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attaching off, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefsPasswordEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the addView below handles attachToParent true and
    // throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.prefs_password_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefsPasswordEditBinding bind(@NonNull View rootView) {
    // Turns a null root into a NullPointerException naming rootView, despite the @NonNull
    // annotation on the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no children to resolve, bind just casts the root; a view that is not an EditText throws
    // ClassCastException here.
    return new PrefsPasswordEditBinding((EditText) rootView);
  }
}
