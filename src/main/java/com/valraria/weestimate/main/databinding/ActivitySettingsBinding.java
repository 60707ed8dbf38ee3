/*
 * Gives typed, non-null access to the toolbar of the activity_settings layout. inflate creates the
 * view tree and passes its root to bind. bind checks that pref_toolbar exists under that root. It
 * either wraps the root and toolbar or throws a NullPointerException carrying the id's resource
 * name.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;

/**
 * Binding for activity_settings, exposing prefToolbar under a LinearLayout root.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar prefToolbar;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar prefToolbar) {
    this.rootView = rootView;
    this.prefToolbar = prefToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is deferred to addView so that the parent only shapes the layout params.
    // attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // The break leaves id at the lookup that failed, so the message names that view.
    missingId: {
      id = R.id.pref_toolbar;
      Toolbar prefToolbar = ViewBindings.findChildViewById(rootView, id);
      if (prefToolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new ActivitySettingsBinding((LinearLayout) rootView, prefToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
