/*
 * Wraps the prefs_caps_edit layout, whose root view is itself an EditText with no bound children,
 * in a binding. inflate inflates the layout detached, adds it to a parent when asked and calls
 * bind, which only checks the root for null and casts it.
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

public final class PrefsCapsEditBinding implements ViewBinding {
  @NonNull
  private final EditText rootView;

  private PrefsCapsEditBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefsCapsEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefsCapsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching; the addView below attaches on request and
    // throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.prefs_caps_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefsCapsEditBinding bind(@NonNull View rootView) {
    // The parameter is annotated @NonNull, yet a caller can still pass null; this check turns that
    // into a NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups are needed; a root that is not an EditText throws ClassCastException here.
    return new PrefsCapsEditBinding((EditText) rootView);
  }
}
