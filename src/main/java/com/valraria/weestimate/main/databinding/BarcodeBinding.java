/*
 * Binds the barcode layout to typed references. inflate builds the view tree from the layout
 * resource and hands its root to bind, which finds the flash button and wraps both in one holder.
 * The content frame and the root are the same ConstraintLayout object, so changes made through
 * either field affect one view.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;

public final class BarcodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnFlash;

  @NonNull
  public final ConstraintLayout contentFrame;

  private BarcodeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnFlash,
      @NonNull ConstraintLayout contentFrame) {
    this.rootView = rootView;
    this.btnFlash = btnFlash;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. The add happens just below, so a caller asking to attach must
    // supply a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the id that was missing, so
    // the exception below names exactly that view.
    missingId: {
      id = R.id.btn_flash;
      ImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      // The frame is not looked up; it is the root itself cast, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout contentFrame = (ConstraintLayout) rootView;

      return new BarcodeBinding((ConstraintLayout) rootView, btnFlash, contentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
