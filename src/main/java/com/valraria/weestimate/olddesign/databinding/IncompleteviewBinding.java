/*
 * Turns the tree of R.layout.incompleteview into typed references. Both inflate overloads build
 * the tree and pass its root to bind. bind finds the four children by id in a fixed order and then
 * calls the private constructor, the one place instances are made. When a child is absent, bind
 * throws instead of returning and names the first absent id.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.incompleteview. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class IncompleteviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEstimateDetail;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnUnsent;

  @NonNull
  public final TextView textViewError;

  private IncompleteviewBinding(@NonNull LinearLayout rootView, @NonNull Button btnEstimateDetail, @NonNull Button btnHome, @NonNull Button btnUnsent, @NonNull TextView textViewError) {
    this.rootView = rootView;
    this.btnEstimateDetail = btnEstimateDetail;
    this.btnHome = btnHome;
    this.btnUnsent = btnUnsent;
    this.textViewError = textViewError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncompleteviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot turn the root's layout_ attributes into LayoutParams, so
    // they are lost.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncompleteviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on, so inflate returns the new root rather than parent; parent
    // still supplies the LayoutParams.
    View root = inflater.inflate(R.layout.incompleteview, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncompleteviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // If btnHome and textViewError were both absent, id would still hold R.id.btnHome at the
      // break, so only that one is named.
      id = R.id.btnEstimateDetail;
      Button btnEstimateDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnEstimateDetail == null) {
        break missingId;
      }

      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnUnsent;
      Button btnUnsent = ViewBindings.findChildViewById(rootView, id);
      if (btnUnsent == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      // The cast runs after all four lookups; a root that is not a LinearLayout throws
      // ClassCastException.
      return new IncompleteviewBinding((LinearLayout) rootView, btnEstimateDetail, btnHome, btnUnsent, textViewError);
    }
    // getResourceName gives the full name in the form package:id/entry, so the message ends with,
    // for example, id/btnUnsent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
