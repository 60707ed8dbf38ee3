/*
 * Holds typed references to the views of the fragment_preview layout: a ConstraintLayout root with
 * top and bottom background views, back, delete and share buttons, an action Group and a
 * ViewPager2 for photos. Both inflate overloads end in bind, and bind can also take a root that
 * already exists. bind looks up each child by id in a fixed order and passes the results to the
 * private constructor. Every field is final and non-null after construction, so a binding always
 * refers to one view tree.
 */
package com.valmeno.we_capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valmeno.we_capture.R;

public final class FragmentPreviewBinding implements ViewBinding {
  /**
   * The root of the bound tree, exposed only through getRoot().
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgBottom;

  @NonNull
  public final View bgTop;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnShare;

  /**
   * A ConstraintLayout Group refers to other views by id rather than containing them, so its
   * visibility setting is applied to each view it references.
   */
  @NonNull
  public final Group groupPreviewActions;

  /**
   * The same object as rootView: bind casts the root to get this value instead of looking it up by
   * id.
   */
  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final ViewPager2 pagerPhotos;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed a
   * null check there.
   */
  private FragmentPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull View bgBottom,
      @NonNull View bgTop, @NonNull ImageButton btnBack, @NonNull ImageButton btnDelete,
      @NonNull ImageButton btnShare, @NonNull Group groupPreviewActions,
      @NonNull ConstraintLayout layoutRoot, @NonNull ViewPager2 pagerPhotos) {
    this.rootView = rootView;
    this.bgBottom = bgBottom;
    this.bgTop = bgTop;
    this.btnBack = btnBack;
    this.btnDelete = btnDelete;
    this.btnShare = btnShare;
    this.groupPreviewActions = groupPreviewActions;
    this.layoutRoot = layoutRoot;
    this.pagerPhotos = pagerPhotos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to resolve the root's layout attributes against,
    // and the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; the parent is still passed so that the root's layout attributes are resolved
    // against it.
    View root = inflater.inflate(R.layout.fragment_preview, parent, false);
    if (attachToParent) {
      // A non-null parent is required on this path; the root is appended as the parent's last
      // child, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A null lookup breaks out of this labelled block, which skips the return and reaches the
    // throw with id still set. When several views are absent, the earliest one in this order is
    // named; for example, with btnBack and btnShare both missing, the message names btnBack.
    missingId: {
      id = R.id.bgBottom;
      View bgBottom = ViewBindings.findChildViewById(rootView, id);
      if (bgBottom == null) {
        break missingId;
      }

      id = R.id.bgTop;
      View bgTop = ViewBindings.findChildViewById(rootView, id);
      if (bgTop == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnShare;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.groupPreviewActions;
      // The type on the left is a generic cast; a view of another class under this id raises
      // ClassCastException rather than taking the null path.
      Group groupPreviewActions = ViewBindings.findChildViewById(rootView, id);
      if (groupPreviewActions == null) {
        break missingId;
      }

      // Throws ClassCastException if bind is given a root that is not a ConstraintLayout, before
      // pagerPhotos is looked up.
      ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

      id = R.id.pagerPhotos;
      ViewPager2 pagerPhotos = ViewBindings.findChildViewById(rootView, id);
      if (pagerPhotos == null) {
        break missingId;
      }

      return new FragmentPreviewBinding((ConstraintLayout) rootView, bgBottom, bgTop, btnBack,
          btnDelete, btnShare, groupPreviewActions, layoutRoot, pagerPhotos);
    }
    // Turns the numeric id into its resource name for the message, e.g.
    // com.valmeno.we_capture:id/btnShare.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
