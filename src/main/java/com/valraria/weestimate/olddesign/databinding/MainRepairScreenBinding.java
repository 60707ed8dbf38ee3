/*
 * Exposes the views of the main_repair_screen layout as typed, non-null fields so callers can use
 * them without repeated id lookups. Both inflate overloads build the view tree from
 * R.layout.main_repair_screen and pass its root to bind. bind looks up thirteen required
 * descendants by id. Only when every one is found does it hand them, with the root, to the private
 * constructor. The first absent id ends the lookup with an exception instead of a half-filled
 * object, so an instance never holds a null view.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.ui.MarqueeView;
import com.valraria.weestimate.olddesign.R;

public final class MainRepairScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnHistory;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnNew;

  @NonNull
  public final Button btnRepair;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnUnsent;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView marqueeTextView;

  @NonNull
  public final MarqueeView marqueeView;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Private, so instances come only from bind, which reaches this call only after all thirteen
   * lookups have returned non-null views.
   */
  private MainRepairScreenBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnHistory,
      @NonNull Button btnLogin, @NonNull Button btnNew, @NonNull Button btnRepair,
      @NonNull Button btnScan, @NonNull Button btnSettings, @NonNull Button btnUnsent,
      @NonNull ImageView imageView, @NonNull TextView labelText,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView marqueeTextView,
      @NonNull MarqueeView marqueeView, @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.btnHistory = btnHistory;
    this.btnLogin = btnLogin;
    this.btnNew = btnNew;
    this.btnRepair = btnRepair;
    this.btnScan = btnScan;
    this.btnSettings = btnSettings;
    this.btnUnsent = btnUnsent;
    this.imageView = imageView;
    this.labelText = labelText;
    this.mainLayout = mainLayout;
    this.marqueeTextView = marqueeTextView;
    this.marqueeView = marqueeView;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout_ attributes get no container to build params
   * from. The caller must attach getRoot() to a hierarchy itself.
   */
  @NonNull
  public static MainRepairScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainRepairScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false only so the inflater can create matching layout
    // params for the root. Attaching happens in the step below, so the root is added to the parent
    // at most once. When attachToParent is true, parent must be non-null or addView cannot be
    // called on it.
    View root = inflater.inflate(R.layout.main_repair_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainRepairScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step writes id before searching, so when a break leaves this block, id still holds the
    // view that was absent. The search runs through rootView's children, so the root's own id is
    // never matched here.
    missingId: {
      id = R.id.btnHistory;
      Button btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnNew;
      Button btnNew = ViewBindings.findChildViewById(rootView, id);
      if (btnNew == null) {
        break missingId;
      }

      id = R.id.btnRepair;
      Button btnRepair = ViewBindings.findChildViewById(rootView, id);
      if (btnRepair == null) {
        break missingId;
      }

      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnUnsent;
      Button btnUnsent = ViewBindings.findChildViewById(rootView, id);
      if (btnUnsent == null) {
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

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.marqueeTextView;
      TextView marqueeTextView = ViewBindings.findChildViewById(rootView, id);
      if (marqueeTextView == null) {
        break missingId;
      }

      id = R.id.marqueeView;
      // The lookup is generic over the target type, so if this id belongs to a view that is not a
      // MarqueeView, the assignment fails with ClassCastException rather than returning null.
      MarqueeView marqueeView = ViewBindings.findChildViewById(rootView, id);
      if (marqueeView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast throws ClassCastException if bind is
      // given a root that is not a ConstraintLayout.
      return new MainRepairScreenBinding((ConstraintLayout) rootView, btnHistory, btnLogin, btnNew,
          btnRepair, btnScan, btnSettings, btnUnsent, imageView, labelText, mainLayout,
          marqueeTextView, marqueeView, topLayout);
    }
    // Example: if btnLogin and btnScan are both absent, the check on btnLogin breaks first. The
    // message then carries btnLogin's full package:id/entry resource name, and btnScan is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
