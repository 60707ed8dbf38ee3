/*
 * Maps R.layout.repairphotos onto eleven typed fields: four buttons, two check boxes, four text
 * fields and a nested LinearLayout. The inflate overloads create the tree and feed its root to
 * bind. bind checks each id in field order and passes the views to the private constructor only
 * after the last one, uploadLayout, is found. A missing id ends the checks and is thrown as a
 * NullPointerException carrying that id's resource name. etMessage is typed as ActionEditText, so
 * the view under that id must be of that class.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.ui.ActionEditText;
import com.valraria.weestimate.olddesign.R;

/**
 * Holds the views of R.layout.repairphotos. Every public field is non-null, because bind builds an
 * instance only after each lookup has succeeded.
 */
public final class RepairphotosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnCapturePhoto;

  @NonNull
  public final Button btnSendPhotos;

  @NonNull
  public final Button btnViewPhotos;

  @NonNull
  public final CheckBox checkUploadORM;

  @NonNull
  public final CheckBox checkUploadPartsTrader;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final ActionEditText etMessage;

  @NonNull
  public final EditText etRefNumber;

  @NonNull
  public final EditText etVehicle;

  @NonNull
  public final LinearLayout uploadLayout;

  private RepairphotosBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack, @NonNull Button btnCapturePhoto, @NonNull Button btnSendPhotos, @NonNull Button btnViewPhotos, @NonNull CheckBox checkUploadORM, @NonNull CheckBox checkUploadPartsTrader, @NonNull EditText etAccount, @NonNull ActionEditText etMessage, @NonNull EditText etRefNumber, @NonNull EditText etVehicle, @NonNull LinearLayout uploadLayout) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCapturePhoto = btnCapturePhoto;
    this.btnSendPhotos = btnSendPhotos;
    this.btnViewPhotos = btnViewPhotos;
    this.checkUploadORM = checkUploadORM;
    this.checkUploadPartsTrader = checkUploadPartsTrader;
    this.etAccount = etAccount;
    this.etMessage = etMessage;
    this.etRefNumber = etRefNumber;
    this.etVehicle = etVehicle;
    this.uploadLayout = uploadLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RepairphotosBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout_ attributes unresolved, so the inflated LinearLayout
    // gets no LayoutParams from them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RepairphotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaching here keeps the inflated root as the return value; with attach set, the
    // inflater would return parent instead.
    View root = inflater.inflate(R.layout.repairphotos, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when parent is null and attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RepairphotosBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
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

      id = R.id.checkUploadORM;
      CheckBox checkUploadORM = ViewBindings.findChildViewById(rootView, id);
      if (checkUploadORM == null) {
        break missingId;
      }

      id = R.id.checkUploadPartsTrader;
      CheckBox checkUploadPartsTrader = ViewBindings.findChildViewById(rootView, id);
      if (checkUploadPartsTrader == null) {
        break missingId;
      }

      id = R.id.etAccount;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.etMessage;
      // Assigning the generic lookup to ActionEditText casts it: a plain EditText under
      // R.id.etMessage throws ClassCastException instead of the missing-view error.
      ActionEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.etRefNumber;
      EditText etRefNumber = ViewBindings.findChildViewById(rootView, id);
      if (etRefNumber == null) {
        break missingId;
      }

      id = R.id.etVehicle;
      EditText etVehicle = ViewBindings.findChildViewById(rootView, id);
      if (etVehicle == null) {
        break missingId;
      }

      id = R.id.uploadLayout;
      // This LinearLayout is a child found under the root and is kept apart from rootView, which
      // getRoot returns.
      LinearLayout uploadLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadLayout == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the cast of rootView is the last check and throws
      // ClassCastException for a root of another type.
      return new RepairphotosBinding((LinearLayout) rootView, btnBack, btnCapturePhoto, btnSendPhotos, btnViewPhotos, checkUploadORM, checkUploadPartsTrader, etAccount, etMessage, etRefNumber, etVehicle, uploadLayout);
    }
    // Example: with btnSendPhotos absent, id stays R.id.btnSendPhotos, the eight later lookups are
    // skipped and the message ends in package:id/btnSendPhotos.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
