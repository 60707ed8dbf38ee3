/*
 * Exposes the views of the ptpartsupload layout as typed, non-null fields whose root is a
 * LinearLayout. inflate builds the tree from R.layout.ptpartsupload and hands the root to bind.
 * bind finds seven required descendants by id and reuses the root itself as baseLayout. A missing
 * id ends the lookup with an exception naming it. A complete set goes to the private constructor,
 * so every field is non-null once an instance exists.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

public final class PtpartsuploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field shares its name with its type. Inside this class, a bare ScrollView in an
   * expression therefore means the field, not the android.widget.ScrollView class.
   */
  @NonNull
  public final ScrollView ScrollView;

  /**
   * Always the same object as rootView, because bind assigns the root to it rather than searching
   * for it.
   */
  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final TableLayout displayLinear;

  @NonNull
  public final EditText etClaimNmb;

  @NonNull
  public final EditText etRegNmb;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Spinner spinner;

  private PtpartsuploadBinding(@NonNull LinearLayout rootView, @NonNull ScrollView ScrollView,
      @NonNull LinearLayout baseLayout, @NonNull Button btnBack, @NonNull Button btnSend,
      @NonNull TableLayout displayLinear, @NonNull EditText etClaimNmb, @NonNull EditText etRegNmb,
      @NonNull TextView labelText, @NonNull Spinner spinner) {
    this.rootView = rootView;
    this.ScrollView = ScrollView;
    this.baseLayout = baseLayout;
    this.btnBack = btnBack;
    this.btnSend = btnSend;
    this.displayLinear = displayLinear;
    this.etClaimNmb = etClaimNmb;
    this.etRegNmb = etRegNmb;
    this.labelText = labelText;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PtpartsuploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PtpartsuploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. The addView below is the single attach, and
    // it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.ptpartsupload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PtpartsuploadBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is updated before each search, so a break leaves the id of the first absent view. The
    // lookup searches rootView's children only.
    missingId: {
      id = R.id.ScrollView;
      ScrollView ScrollView = ViewBindings.findChildViewById(rootView, id);
      if (ScrollView == null) {
        break missingId;
      }

      // baseLayout is taken from the root rather than looked up, because a children-only search
      // would not match the root's own id. This cast, like the one in the return below, requires
      // the root to be a LinearLayout.
      LinearLayout baseLayout = (LinearLayout) rootView;

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.displayLinear;
      TableLayout displayLinear = ViewBindings.findChildViewById(rootView, id);
      if (displayLinear == null) {
        break missingId;
      }

      id = R.id.etClaimNmb;
      EditText etClaimNmb = ViewBindings.findChildViewById(rootView, id);
      if (etClaimNmb == null) {
        break missingId;
      }

      id = R.id.etRegNmb;
      EditText etRegNmb = ViewBindings.findChildViewById(rootView, id);
      if (etRegNmb == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. rootView is passed twice in effect, once as
      // the root and once as baseLayout.
      return new PtpartsuploadBinding((LinearLayout) rootView, ScrollView, baseLayout, btnBack,
          btnSend, displayLinear, etClaimNmb, etRegNmb, labelText, spinner);
    }
    // Example: if displayLinear is absent, the break fires there, and the message names
    // displayLinear's full resource name. etClaimNmb and the later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
