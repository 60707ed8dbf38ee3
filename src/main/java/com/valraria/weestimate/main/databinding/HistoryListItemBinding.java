/*
 * Binds a history list row: a FrameLayout holding a delete icon, a foreground FrameLayout and
 * three text views for title, body and date. inflate reads the layout resource and passes the root
 * to bind, which finds the five views one after another and builds the holder only once all are
 * present. The first absent view ends the search and is reported by resource name in a
 * NullPointerException.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;

public final class HistoryListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView historyBody;

  @NonNull
  public final TextView historyDate;

  @NonNull
  public final TextView historyTitle;

  /**
   * A separate FrameLayout found by id, not the root. Both fields have the same type, so mixing
   * them up would still compile.
   */
  @NonNull
  public final FrameLayout viewForeground;

  private HistoryListItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView deleteIcon,
      @NonNull TextView historyBody, @NonNull TextView historyDate,
      @NonNull TextView historyTitle, @NonNull FrameLayout viewForeground) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.historyBody = historyBody;
    this.historyDate = historyDate;
    this.historyTitle = historyTitle;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; attaching is done below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryListItemBinding bind(@NonNull View rootView) {
    int id;
    // The search order is delete icon, body, date, title, foreground. Because id is updated before
    // each lookup, a break leaves it on the missing view; for example, a row without history_date
    // fails with that name even though delete_icon and history_body were found.
    missingId: {
      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.history_body;
      TextView historyBody = ViewBindings.findChildViewById(rootView, id);
      if (historyBody == null) {
        break missingId;
      }

      id = R.id.history_date;
      TextView historyDate = ViewBindings.findChildViewById(rootView, id);
      if (historyDate == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.view_foreground;
      FrameLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      return new HistoryListItemBinding((FrameLayout) rootView, deleteIcon, historyBody,
          historyDate, historyTitle, viewForeground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
