/*
 * Wraps the stack_view_image layout, a ConstraintLayout root with one ImageView, in a holder with
 * direct fields. inflate builds the tree and passes its root to bind, which finds the ImageView by
 * ID and returns the holder, or throws a NullPointerException naming stack_image if it is absent.
 */
package com.valraria.weestimate.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.webview.R;

public final class StackViewImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView stackImage;

  private StackViewImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView stackImage) {
    this.rootView = rootView;
    this.stackImage = stackImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StackViewImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout params are not applied until the caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StackViewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the new root comes back for bind; attaching happens below only when
    // requested.
    View root = inflater.inflate(R.layout.stack_view_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackViewImageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // The only lookup, so any missing-view message from this class names stack_image.
      id = R.id.stack_image;
      ImageView stackImage = ViewBindings.findChildViewById(rootView, id);
      if (stackImage == null) {
        break missingId;
      }

      // The root is cast only after the ImageView is found; a root that isn't a ConstraintLayout
      // then throws a ClassCastException instead of returning.
      return new StackViewImageBinding((ConstraintLayout) rootView, stackImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
