/*
 * Gives typed access to the nine children of R.layout.main_generic, a tree whose root is a
 * ConstraintLayout. inflate creates the tree from the layout and hands the root to bind. bind
 * resolves the ids one after another, from btnHistory to marqueeView, and builds the binding
 * through the private constructor once all are found. A missing id stops the lookups at that point
 * and becomes a NullPointerException naming it, so no partly filled binding is returned.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.ui.MarqueeView;
import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.main_generic. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class MainGenericBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnHistory;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnNew;

  @NonNull
  public final Button btnRepair;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnUnsent;

  @NonNull
  public final TextView marqueeTextView;

  @NonNull
  public final MarqueeView marqueeView;

  private MainGenericBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnHistory, @NonNull Button btnLogin, @NonNull Button btnNew, @NonNull Button btnRepair, @NonNull Button btnScan, @NonNull Button btnSettings, @NonNull Button btnUnsent, @NonNull TextView marqueeTextView, @NonNull MarqueeView marqueeView) {
    this.rootView = rootView;
    this.btnHistory = btnHistory;
    this.btnLogin = btnLogin;
    this.btnNew = btnNew;
    this.btnRepair = btnRepair;
    this.btnScan = btnScan;
    this.btnSettings = btnSettings;
    this.btnUnsent = btnUnsent;
    this.marqueeTextView = marqueeTextView;
    this.marqueeView = marqueeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainGenericBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null means the root's layout_ attributes have no parent to be resolved against and
    // are dropped; use the overload with a parent to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned View is the layout's root, not parent,
    // and bind receives the right tree.
    View root = inflater.inflate(R.layout.main_generic, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; with null and attachToParent true this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainGenericBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnHistory;
      Button btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnNew;
      Button btnNew = ViewBindings.findChildViewById(rootView, id);
      if (btnNew == null) {
        break missingId;
      }

      id = R.id.btnRepair;
      Button btnRepair = ViewBindings.findChildViewById(rootView, id);
      if (btnRepair == null) {
        break missingId;
      }

      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnUnsent;
      Button btnUnsent = ViewBindings.findChildViewById(rootView, id);
      if (btnUnsent == null) {
        break missingId;
      }

      id = R.id.marqueeTextView;
      TextView marqueeTextView = ViewBindings.findChildViewById(rootView, id);
      if (marqueeTextView == null) {
        break missingId;
      }

      id = R.id.marqueeView;
      // The generic result is assigned to MarqueeView, so a view of another class under this id
      // throws ClassCastException here rather than being reported as missing.
      MarqueeView marqueeView = ViewBindings.findChildViewById(rootView, id);
      if (marqueeView == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; the root cast throws ClassCastException
      // for any root that is not a ConstraintLayout.
      return new MainGenericBinding((ConstraintLayout) rootView, btnHistory, btnLogin, btnNew, btnRepair, btnScan, btnSettings, btnUnsent, marqueeTextView, marqueeView);
    }
    // Example: if btnScan is absent, the break leaves id at R.id.btnScan, the later lookups are
    // never tried, and the message ends with the full resource name, package:id/btnScan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
