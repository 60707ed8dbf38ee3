/*
 * Binds the seven children of R.layout.system_login (two buttons, two text fields and three
 * labels) under a LinearLayout root. Both inflate forms build the tree and give its root to bind.
 * bind looks the ids up from btnCancel to textErrorMessage and calls the private constructor only
 * after the seventh is found. On the first absent id it stops and throws a NullPointerException
 * with that id's resource name, so no binding with a missing view exists.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.system_login. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class SystemLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUserName;

  @NonNull
  public final TextView textCredLabel1;

  @NonNull
  public final TextView textCredLabel2;

  @NonNull
  public final TextView textErrorMessage;

  private SystemLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull EditText etPassword, @NonNull EditText etUserName, @NonNull TextView textCredLabel1, @NonNull TextView textCredLabel2, @NonNull TextView textErrorMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etPassword = etPassword;
    this.etUserName = etUserName;
    this.textCredLabel1 = textCredLabel1;
    this.textCredLabel2 = textCredLabel2;
    this.textErrorMessage = textErrorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent drops the root's layout_ attributes; pass a parent to the other overload to
    // keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so inflate keeps returning the layout root; passing true
    // here would make it return parent.
    View root = inflater.inflate(R.layout.system_login, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.etPassword;
      // The generic lookup is cast on assignment: a view under R.id.etPassword that is not an
      // EditText throws ClassCastException rather than the missing-view error.
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUserName;
      EditText etUserName = ViewBindings.findChildViewById(rootView, id);
      if (etUserName == null) {
        break missingId;
      }

      id = R.id.textCredLabel1;
      TextView textCredLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (textCredLabel1 == null) {
        break missingId;
      }

      id = R.id.textCredLabel2;
      TextView textCredLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (textCredLabel2 == null) {
        break missingId;
      }

      id = R.id.textErrorMessage;
      TextView textErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textErrorMessage == null) {
        break missingId;
      }

      // The root cast runs last and throws ClassCastException if the layout's root is not a
      // LinearLayout.
      return new SystemLoginBinding((LinearLayout) rootView, btnCancel, btnOk, etPassword, etUserName, textCredLabel1, textCredLabel2, textErrorMessage);
    }
    // Example: with etUserName absent, id is R.id.etUserName, the three label lookups are skipped
    // and the message ends in package:id/etUserName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
