/*
 * Inflates the video_record layout and exposes its record button, timer text and texture view as
 * final fields. Both inflate overloads pass the new root to bind, which looks up each child by ID.
 * bind then either builds the object through the private constructor or throws, so a returned
 * instance always holds all three views.
 */
package com.valraria.weestimate.olddesign.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valraria.weestimate.olddesign.R;

public final class VideoRecordBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnVideoRecord;

  @NonNull
  public final TextView textVideoTimer;

  @NonNull
  public final TextureView videoTextureView;

  private VideoRecordBinding(@NonNull RelativeLayout rootView, @NonNull Button btnVideoRecord,
      @NonNull TextView textVideoTimer, @NonNull TextureView videoTextureView) {
    this.rootView = rootView;
    this.btnVideoRecord = btnVideoRecord;
    this.textVideoTimer = textVideoTimer;
    this.videoTextureView = videoTextureView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets parent supply layout params without adding the
    // view. addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.video_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoRecordBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits at the first lookup that returns null. id is left holding that
    // view's ID, so the code after the block can name it in the exception.
    missingId: {
      id = R.id.btnVideoRecord;
      Button btnVideoRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoRecord == null) {
        break missingId;
      }

      id = R.id.textVideoTimer;
      TextView textVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (textVideoTimer == null) {
        break missingId;
      }

      id = R.id.videoTextureView;
      TextureView videoTextureView = ViewBindings.findChildViewById(rootView, id);
      if (videoTextureView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type fails here
      // with ClassCastException.
      return new VideoRecordBinding((RelativeLayout) rootView, btnVideoRecord, textVideoTimer,
          videoTextureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
