/*
 * Binds the login dialog layout, a LinearLayout with two TextInputLayout fields for login and
 * password, to typed references; bind finds the login field first, then the password field, and
 * fails on the first one missing.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout dialogLogin;

  @NonNull
  public final TextInputLayout dialogPassword;

  /**
   * Stores the views as given. The two input layouts are separate views found by id, not the root.
   */
  private DialogLoginBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout dialogLogin,
      @NonNull TextInputLayout dialogPassword) {
    this.rootView = rootView;
    this.dialogLogin = dialogLogin;
    this.dialogPassword = dialogPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees parent only to create layout params; the add happens afterwards and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    int id;
    // On a missing field, the break skips construction and leaves id on that field, so the message
    // below names it; if both fields are absent, only the login field is reported.
    missingId: {
      id = R.id.dialog_login;
      TextInputLayout dialogLogin = ViewBindings.findChildViewById(rootView, id);
      if (dialogLogin == null) {
        break missingId;
      }

      id = R.id.dialog_password;
      TextInputLayout dialogPassword = ViewBindings.findChildViewById(rootView, id);
      if (dialogPassword == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException otherwise.
      return new DialogLoginBinding((LinearLayout) rootView, dialogLogin, dialogPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
