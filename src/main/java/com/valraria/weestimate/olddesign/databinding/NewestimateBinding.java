/*
 * Exposes the views of the newestimate layout as typed, non-null fields: buttons, three
 * checkboxes, seven text inputs, a scroll container and the nested layouts that hold them. inflate
 * builds the tree from R.layout.newestimate and always routes the root through bind. bind resolves
 * twenty-four required descendants by id in a fixed order. It stops at the first one that is
 * absent and throws, naming it. Only a complete set reaches the private constructor, so each
 * public field is assigned once and is never null afterwards.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;
import com.valraria.weestimate.olddesign.ui.ActionEditText;

public final class NewestimateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
  public final CheckBox checkUploadORM;

  @NonNull
  public final CheckBox checkUploadPTRequest;

  @NonNull
  public final CheckBox checkUploadPartsTrader;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etClaim;

  @NonNull
  public final EditText etEmail;

  /**
   * Unlike the other text inputs, this field is typed as ActionEditText. The layout must give
   * etMessage a view of that class or a subclass, or bind fails at its lookup with a
   * ClassCastException.
   */
  @NonNull
  public final ActionEditText etMessage;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etVehicle;

  /**
   * A Guideline is a ConstraintLayout helper view. It is still looked up and required like the
   * visible widgets, so removing it from the layout breaks bind.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ConstraintLayout linFieldContainer;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final LinearLayout uploadLayout;

  @NonNull
  public final TextView uploadText;

  /**
   * Private, so callers obtain instances only through bind or inflate. Parameter order must match
   * the argument list in bind, because several neighbouring parameters share a type and a swap
   * would still compile.
   */
  private NewestimateBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnCapturePhoto, @NonNull Button btnCaptureVideo,
      @NonNull Button btnSendPhotos, @NonNull Button btnViewPhotos,
      @NonNull CheckBox checkUploadORM, @NonNull CheckBox checkUploadPTRequest,
      @NonNull CheckBox checkUploadPartsTrader, @NonNull EditText etAddress,
      @NonNull EditText etClaim, @NonNull EditText etEmail, @NonNull ActionEditText etMessage,
      @NonNull EditText etName, @NonNull EditText etPhone, @NonNull EditText etVehicle,
      @NonNull Guideline guideline, @NonNull ImageView imageView, @NonNull TextView labelText,
      @NonNull ConstraintLayout linFieldContainer, @NonNull ConstraintLayout mainLayout,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout topLayout,
      @NonNull LinearLayout uploadLayout, @NonNull TextView uploadText) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCapturePhoto = btnCapturePhoto;
    this.btnCaptureVideo = btnCaptureVideo;
    this.btnSendPhotos = btnSendPhotos;
    this.btnViewPhotos = btnViewPhotos;
    this.checkUploadORM = checkUploadORM;
    this.checkUploadPTRequest = checkUploadPTRequest;
    this.checkUploadPartsTrader = checkUploadPartsTrader;
    this.etAddress = etAddress;
    this.etClaim = etClaim;
    this.etEmail = etEmail;
    this.etMessage = etMessage;
    this.etName = etName;
    this.etPhone = etPhone;
    this.etVehicle = etVehicle;
    this.guideline = guideline;
    this.imageView = imageView;
    this.labelText = labelText;
    this.linFieldContainer = linFieldContainer;
    this.mainLayout = mainLayout;
    this.scrollView = scrollView;
    this.topLayout = topLayout;
    this.uploadLayout = uploadLayout;
    this.uploadText = uploadText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewestimateBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not turned into layout params. The
    // caller attaches getRoot() later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewestimateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true. The parent only supplies layout
    // params, and the single addView below performs the attach. attachToParent true with a null
    // parent reaches addView on null.
    View root = inflater.inflate(R.layout.newestimate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewestimateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Twenty-four lookups follow in a fixed order. id is set before each search, so after a break
    // it identifies the first view not found. The search covers rootView's children, not rootView
    // itself.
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

      id = R.id.checkUploadORM;
      CheckBox checkUploadORM = ViewBindings.findChildViewById(rootView, id);
      if (checkUploadORM == null) {
        break missingId;
      }

      id = R.id.checkUploadPTRequest;
      CheckBox checkUploadPTRequest = ViewBindings.findChildViewById(rootView, id);
      if (checkUploadPTRequest == null) {
        break missingId;
      }

      id = R.id.checkUploadPartsTrader;
      CheckBox checkUploadPartsTrader = ViewBindings.findChildViewById(rootView, id);
      if (checkUploadPartsTrader == null) {
        break missingId;
      }

      id = R.id.etAddress;
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etClaim;
      EditText etClaim = ViewBindings.findChildViewById(rootView, id);
      if (etClaim == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etMessage;
      // The lookup is generic, so the result is cast to ActionEditText on assignment. A plain
      // EditText with this id throws ClassCastException here instead of being reported as missing.
      ActionEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etVehicle;
      EditText etVehicle = ViewBindings.findChildViewById(rootView, id);
      if (etVehicle == null) {
        break missingId;
      }

      id = R.id.guideline;
      // Found and null-checked like any widget. An absent guideline produces the same missing-view
      // exception as an absent button.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.linFieldContainer;
      ConstraintLayout linFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (linFieldContainer == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // Lower-case scrollView is the id looked up here. A layout that renames it must keep this
      // id, or bind throws with scrollView in the message.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.uploadLayout;
      LinearLayout uploadLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadLayout == null) {
        break missingId;
      }

      id = R.id.uploadText;
      TextView uploadText = ViewBindings.findChildViewById(rootView, id);
      if (uploadText == null) {
        break missingId;
      }

      // Runs only after every lookup returned non-null. Casting rootView throws ClassCastException
      // if the inflated root is not a ConstraintLayout.
      return new NewestimateBinding((ConstraintLayout) rootView, btnBack, btnCapturePhoto,
          btnCaptureVideo, btnSendPhotos, btnViewPhotos, checkUploadORM, checkUploadPTRequest,
          checkUploadPartsTrader, etAddress, etClaim, etEmail, etMessage, etName, etPhone, etVehicle,
          guideline, imageView, labelText, linFieldContainer, mainLayout, scrollView, topLayout,
          uploadLayout, uploadText);
    }
    // getResourceName turns the integer id into a readable package:id/entry name. Example: with
    // etEmail absent but etClaim present, the message ends with the id/etEmail entry, and later
    // ids such as etMessage are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
