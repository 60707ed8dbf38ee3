/*
 * Binds the date and time dialog layout, a RelativeLayout holding a date picker, a time picker, a
 * tab layout and a WrapContentViewPager, to one holder. inflate builds the tree from the layout
 * resource, and bind checks each of the four views in turn, returning the holder only when all
 * exist. A missing view stops the checks at that point and raises a NullPointerException carrying
 * its resource name.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.valraria.weestimate.main.ui.WrapContentViewPager;
import com.google.android.material.tabs.TabLayout;

public final class DialogDateTimeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TabLayout layoutTab;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final WrapContentViewPager viewPager;

  /**
   * Private, so bind is the only way to build an instance, and every field is known to be
   * non-null.
   */
  private DialogDateTimeBinding(@NonNull RelativeLayout rootView, @NonNull DatePicker datePicker,
      @NonNull TabLayout layoutTab, @NonNull TimePicker timePicker,
      @NonNull WrapContentViewPager viewPager) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.layoutTab = layoutTab;
    this.timePicker = timePicker;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDateTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with no parent and attach set to false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_date_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateTimeBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is date picker, tab layout, time picker, view pager. id is set before each
    // lookup so that after a break it names the absent view; for example, a missing time picker
    // leaves id at R.id.time_picker even though the date picker and tabs were found.
    missingId: {
      id = R.id.date_picker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.layout_tab;
      TabLayout layoutTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab == null) {
        break missingId;
      }

      id = R.id.time_picker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.view_pager;
      WrapContentViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new DialogDateTimeBinding((RelativeLayout) rootView, datePicker, layoutTab, timePicker,
          viewPager);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
