/*
 * Binds R.layout.successview, a LinearLayout holding two buttons and a label, to typed fields.
 * inflate creates the tree and hands its root to bind. bind resolves btnDetail, btnHome and
 * lbDetail in that order and builds the binding only when all three exist; otherwise it throws and
 * names the first absent id.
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
 * Holds the views of R.layout.successview. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class SuccessviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDetail;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final TextView lbDetail;

  private SuccessviewBinding(@NonNull LinearLayout rootView, @NonNull Button btnDetail, @NonNull Button btnHome, @NonNull TextView lbDetail) {
    this.rootView = rootView;
    this.btnDetail = btnDetail;
    this.btnHome = btnHome;
    this.lbDetail = lbDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuccessviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuccessviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout root as the returned view. The addView below
    // attaches it when asked, and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.successview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuccessviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnDetail;
      Button btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      id = R.id.btnHome;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.lbDetail;
      TextView lbDetail = ViewBindings.findChildViewById(rootView, id);
      if (lbDetail == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the three lookups.
      return new SuccessviewBinding((LinearLayout) rootView, btnDetail, btnHome, lbDetail);
    }
    // If lbDetail is the only absent view, id still holds R.id.lbDetail and the message ends in
    // package:id/lbDetail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
