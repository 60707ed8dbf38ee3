/*
 * Binds the views of the genericphotos layout to typed fields. inflate inflates the layout without
 * attaching it, adds it to the parent only when asked, and passes the root to bind. bind looks up
 * each required child in a fixed order inside a labelled block; the first lookup that returns null
 * breaks out with its id, and a NullPointerException naming that resource is thrown instead of a
 * partial binding. The root itself is cast to LinearLayout, so a layout with any other root type
 * fails with a ClassCastException.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.genericphotos. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class GenericphotosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnCapturePhoto;

  @NonNull
  public final Button btnCaptureVideo;

  @NonNull
  public final Button btnSendPhotos;

  @NonNull
  public final Button btnViewPhotos;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final LinearLayout linFieldContainer;

  /**
   * Private, so instances come only from bind.
   */
  private GenericphotosBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack, @NonNull Button btnCapturePhoto, @NonNull Button btnCaptureVideo, @NonNull Button btnSendPhotos, @NonNull Button btnViewPhotos, @NonNull EditText etAccount, @NonNull LinearLayout linFieldContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCapturePhoto = btnCapturePhoto;
    this.btnCaptureVideo = btnCaptureVideo;
    this.btnSendPhotos = btnSendPhotos;
    this.btnViewPhotos = btnViewPhotos;
    this.etAccount = etAccount;
    this.linFieldContainer = linFieldContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericphotosBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericphotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root itself, which bind expects.
    View root = inflater.inflate(R.layout.genericphotos, parent, false);
    if (attachToParent) {
      // Passing true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericphotosBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each failed lookup leaves id set to the missing view, skipping the remaining lookups and the
    // constructor.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCapturePhoto;
      Button btnCapturePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnCapturePhoto == null) {
        break missingId;
      }

      id = R.id.btnCaptureVideo;
      Button btnCaptureVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureVideo == null) {
        break missingId;
      }

      id = R.id.btnSendPhotos;
      Button btnSendPhotos = ViewBindings.findChildViewById(rootView, id);
      if (btnSendPhotos == null) {
        break missingId;
      }

      id = R.id.btnViewPhotos;
      Button btnViewPhotos = ViewBindings.findChildViewById(rootView, id);
      if (btnViewPhotos == null) {
        break missingId;
      }

      id = R.id.etAccount;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.linFieldContainer;
      LinearLayout linFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (linFieldContainer == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; if btnCaptureVideo were absent, id
      // would still hold R.id.btnCaptureVideo at the break.
      return new GenericphotosBinding((LinearLayout) rootView, btnBack, btnCapturePhoto, btnCaptureVideo, btnSendPhotos, btnViewPhotos, etAccount, linFieldContainer);
    }
    // getResourceName gives the full package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
