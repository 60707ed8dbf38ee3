/*
 * Binds the help tooltip layout, which consists of one TextView, exposing it as both the root and
 * tooltipText; bind has no views to find, only a null check and a cast.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valraria.weestimate.main.R;

public final class HelpTooltipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the root view itself, not to a separate view below it.
   */
  @NonNull
  public final TextView tooltipText;

  private HelpTooltipBinding(@NonNull TextView rootView, @NonNull TextView tooltipText) {
    this.rootView = rootView;
    this.tooltipText = tooltipText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpTooltipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpTooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false and is added below only on request; a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.help_tooltip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpTooltipBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView"; a root of another type fails at the cast
    // with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView tooltipText = (TextView) rootView;

    return new HelpTooltipBinding((TextView) rootView, tooltipText);
  }
}
