/*
 * Binds R.layout.uploadview, four buttons and an ImageView under a LinearLayout root. inflate
 * creates the tree and passes the root to bind. bind looks the five ids up in field order and
 * builds the binding through the private constructor only when all five are present. The first
 * absent id ends the lookups and is thrown as a NullPointerException naming it.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.uploadview. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class UploadviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAttachement;

  @NonNull
  public final Button btnEstimateDetail;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final ImageView imagePartsTrader;

  private UploadviewBinding(@NonNull LinearLayout rootView, @NonNull Button btnAttachement, @NonNull Button btnEstimateDetail, @NonNull Button btnHome, @NonNull Button btnSend, @NonNull ImageView imagePartsTrader) {
    this.rootView = rootView;
    this.btnAttachement = btnAttachement;
    this.btnEstimateDetail = btnEstimateDetail;
    this.btnHome = btnHome;
    this.btnSend = btnSend;
    this.imagePartsTrader = imagePartsTrader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes give no LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the result is the layout root that bind expects rather than
    // parent.
    View root = inflater.inflate(R.layout.uploadview, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnAttachement;
      Button btnAttachement = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachement == null) {
        break missingId;
      }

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

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.imagePartsTrader;
      // Assigning to ImageView casts the found view; a view of an unrelated class under this id
      // throws ClassCastException.
      ImageView imagePartsTrader = ViewBindings.findChildViewById(rootView, id);
      if (imagePartsTrader == null) {
        break missingId;
      }

      // Reached after all five lookups; rootView must be a LinearLayout or the cast throws
      // ClassCastException.
      return new UploadviewBinding((LinearLayout) rootView, btnAttachement, btnEstimateDetail, btnHome, btnSend, imagePartsTrader);
    }
    // Example: if btnSend is absent, id holds R.id.btnSend, imagePartsTrader is never looked up,
    // and the message ends in package:id/btnSend.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
