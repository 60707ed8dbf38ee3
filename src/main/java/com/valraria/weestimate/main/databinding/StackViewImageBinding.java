/*
 * Binds the stack_view_image layout, a ConstraintLayout root that contains one ImageView,
 * stack_image. Inflating through either overload ends in bind, which can also be called on an
 * existing root. If the image is absent, the NullPointerException message carries its resource
 * name.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;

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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StackViewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, addView runs on parent, so a null parent throws at that call.
    View root = inflater.inflate(R.layout.stack_view_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackViewImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.stack_image;
      ImageView stackImage = ViewBindings.findChildViewById(rootView, id);
      if (stackImage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top element must be that type.
      return new StackViewImageBinding((ConstraintLayout) rootView, stackImage);
    }
    // Reached only through the break, when id still holds R.id.stack_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
