/*
 * Binds a history card list item, rooted at a FrameLayout, to seven typed views below it: a
 * progress bar, an image, a card and four text views. inflate reads the layout resource and passes
 * the root to bind, which looks each view up in a fixed order and returns a holder only if all of
 * them are found. The first missing view stops the lookup, so only one missing id is reported even
 * when several are absent.
 */
package com.valraria.weestimate.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.main.R;

/**
 * All fields are final, so one instance stays tied to the one inflated tree it was bound to.
 */
public final class CardHistoryListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar cardHistoryProgress;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView mainCardText;

  @NonNull
  public final TextView secondCardText;

  @NonNull
  public final TextView statusCardText;

  @NonNull
  public final TextView timeCardText;

  private CardHistoryListItemBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar cardHistoryProgress, @NonNull ImageView cardImage,
      @NonNull CardView cardView, @NonNull TextView mainCardText,
      @NonNull TextView secondCardText, @NonNull TextView statusCardText,
      @NonNull TextView timeCardText) {
    this.rootView = rootView;
    this.cardHistoryProgress = cardHistoryProgress;
    this.cardImage = cardImage;
    this.cardView = cardView;
    this.mainCardText = mainCardText;
    this.secondCardText = secondCardText;
    this.statusCardText = statusCardText;
    this.timeCardText = timeCardText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equal to inflate(inflater, null, false): no parent for layout params and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater; the view is added by hand below, and a null
    // parent with attachToParent true fails there with NullPointerException.
    View root = inflater.inflate(R.layout.card_history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardHistoryListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: progress, image, card, main text, second text, status text, time
    // text. Each assignment to id comes before its lookup so that a break leaves id naming the
    // view not found; for example, if the card image is absent, id equals R.id.card_image and the
    // message carries its resource name.
    missingId: {
      id = R.id.card_history_progress;
      ProgressBar cardHistoryProgress = ViewBindings.findChildViewById(rootView, id);
      if (cardHistoryProgress == null) {
        break missingId;
      }

      id = R.id.card_image;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.main_card_text;
      TextView mainCardText = ViewBindings.findChildViewById(rootView, id);
      if (mainCardText == null) {
        break missingId;
      }

      id = R.id.second_card_text;
      TextView secondCardText = ViewBindings.findChildViewById(rootView, id);
      if (secondCardText == null) {
        break missingId;
      }

      id = R.id.status_card_text;
      TextView statusCardText = ViewBindings.findChildViewById(rootView, id);
      if (statusCardText == null) {
        break missingId;
      }

      id = R.id.time_card_text;
      TextView timeCardText = ViewBindings.findChildViewById(rootView, id);
      if (timeCardText == null) {
        break missingId;
      }

      return new CardHistoryListItemBinding((FrameLayout) rootView, cardHistoryProgress, cardImage,
          cardView, mainCardText, secondCardText, statusCardText, timeCardText);
    }
    // Reached only through a break, since the block otherwise returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
