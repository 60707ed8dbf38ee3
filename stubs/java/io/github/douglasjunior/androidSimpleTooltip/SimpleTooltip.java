// A stand-in for the android-simple-tooltip library (io.github.douglasjunior.androidSimpleTooltip),
// because it is published only outside the served registries: the tooltip's text is shown in its
// content view in a popup next to the anchor view, dismissed by a touch; the arrow is not drawn.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds a PopupWindow around a TextView that shows the text, then, once the anchor has a window,
 * show() places it beside the anchor; a click on the text dismisses it.
 */
public class SimpleTooltip {
    private final Builder mBuilder;
    private final PopupWindow mPopup;

    private SimpleTooltip(Builder builder) {
        mBuilder = builder;
        builder.contentView.setText(builder.text);
        mPopup = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setOutsideTouchable(true);
        mPopup.setFocusable(!builder.transparentOverlay);
        if (builder.animated) mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        builder.contentView.setOnClickListener(v -> mPopup.dismiss());
    }

    public void show() {
        final View anchor = mBuilder.anchorView;
        // The anchor needs a window before a popup can be placed next to it.
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) return;
            if (mBuilder.gravity == Gravity.TOP) {
                mPopup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
            } else if (mBuilder.gravity == Gravity.START) {
                mPopup.showAsDropDown(anchor, -anchor.getWidth(), -anchor.getHeight());
            } else {
                // Any other gravity, END included, puts the popup below the anchor, whereas the
                // library places an END tooltip to the anchor's right.
                mPopup.showAsDropDown(anchor);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private TextView contentView;
        private CharSequence text = "";
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private boolean transparentOverlay = true;
        private boolean animated = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder contentView(TextView textView) {
            this.contentView = textView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public SimpleTooltip build() {
            if (contentView == null) contentView = new TextView(context);
            return new SimpleTooltip(this);
        }
    }
}
