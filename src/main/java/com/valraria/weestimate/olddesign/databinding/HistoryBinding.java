/*
 * Binds the views of the history layout to typed fields. Both inflate overloads inflate the layout
 * unattached and then call bind, attaching to the parent only on request. bind checks the seven
 * child ids one after another and stops at the first missing one, throwing a NullPointerException
 * with that resource name; only a full set of views reaches the private constructor. The root view
 * must be a LinearLayout, since bind casts it without a check.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.history. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class HistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final TextView histDesc;

  @NonNull
  public final TextView histLabel;

  @NonNull
  public final ListView listHistory;

  @NonNull
  public final ProgressBar loadingPanel;

  /**
   * Private, so bind is the only way to create an instance.
   */
  private HistoryBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack, @NonNull Button btnClear, @NonNull Button btnEdit, @NonNull TextView histDesc, @NonNull TextView histLabel, @NonNull ListView listHistory, @NonNull ProgressBar loadingPanel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnEdit = btnEdit;
    this.histDesc = histDesc;
    this.histLabel = histLabel;
    this.listHistory = listHistory;
    this.loadingPanel = loadingPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the layout root as the returned view; addView below handles
    // attaching.
    View root = inflater.inflate(R.layout.history, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labelled block lets any lookup jump straight to the error path, with id naming the view
    // it failed on.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.histDesc;
      TextView histDesc = ViewBindings.findChildViewById(rootView, id);
      if (histDesc == null) {
        break missingId;
      }

      id = R.id.histLabel;
      TextView histLabel = ViewBindings.findChildViewById(rootView, id);
      if (histLabel == null) {
        break missingId;
      }

      id = R.id.listHistory;
      ListView listHistory = ViewBindings.findChildViewById(rootView, id);
      if (listHistory == null) {
        break missingId;
      }

      id = R.id.loadingPanel;
      ProgressBar loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) {
        break missingId;
      }

      // Only reached once every lookup has succeeded; a missing loadingPanel, for example, would
      // leave id as R.id.loadingPanel.
      return new HistoryBinding((LinearLayout) rootView, btnBack, btnClear, btnEdit, histDesc, histLabel, listHistory, loadingPanel);
    }
    // Resolves the id to its resource name so the exception names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
