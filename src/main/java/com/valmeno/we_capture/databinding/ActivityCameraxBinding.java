/*
 * Binds the activity_camerax layout to typed view references. Either inflate overload builds the
 * view tree from that layout and passes its root to bind. bind finds the one required fragment
 * container and wraps it together with the root.
 */
package com.valmeno.we_capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valmeno.we_capture.R;

public final class ActivityCameraxBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FragmentContainerView fragmentNavHost;

    private ActivityCameraxBinding(FrameLayout rootView, FragmentContainerView fragmentNavHost) {
        this.rootView = rootView;
        this.fragmentNavHost = fragmentNavHost;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityCameraxBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCameraxBinding inflate(LayoutInflater inflater,
                                                 ViewGroup parent,
                                                 boolean attachToParent) {
        // The layout is inflated detached and added to the parent by hand, so bind always receives
        // the layout's own root rather than the parent. When attachToParent is true, parent must
        // be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_camerax, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    public static ActivityCameraxBinding bind(View rootView) {
        int id = R.id.fragmentNavHost;
        FragmentContainerView fragmentNavHost =
                ViewBindings.findChildViewById(rootView, id);
        if (fragmentNavHost == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: "
                    .concat(name));
        }

        // The root is cast to FrameLayout, so a layout whose top view is another type fails here
        // with ClassCastException.
        return new ActivityCameraxBinding((FrameLayout) rootView, fragmentNavHost);
    }
}
