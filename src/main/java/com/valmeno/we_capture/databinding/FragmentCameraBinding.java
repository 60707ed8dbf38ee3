/*
 * Gives typed access to the views of the fragment_camera layout. These include the PreviewView
 * viewfinder, the shutter, switch, gallery, flash, timer, HDR, grid and exposure buttons, the
 * flash and timer option rows, the grid line views and their group, the countdown text and the
 * exposure slider. Either inflate overload inflates that layout and passes its root to bind. bind
 * looks up each view by id in a fixed order and builds the binding through the private
 * constructor. Every field is checked for null before construction except sliderExposure, which
 * callers must treat as optional.
 */
package com.valmeno.we_capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.valmeno.we_capture.R;

public final class FragmentCameraBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Each field from btnExposure through viewFinder is assigned once in the constructor and,
     * apart from sliderExposure, is never null.
     */
    public final ImageButton btnExposure;

    public final ImageButton btnFlash;

    /**
     * btnFlashAuto, btnFlashOff and btnFlashOn are each required on their own, so a layout that
     * drops any one of them makes bind throw.
     */
    public final ImageButton btnFlashAuto;

    public final ImageButton btnFlashOff;

    public final ImageButton btnFlashOn;

    public final ImageButton btnGallery;

    public final ImageButton btnGrid;

    public final ImageButton btnHdr;

    public final ImageButton btnSwitchCamera;

    public final ImageButton btnTakePicture;

    public final ImageButton btnTimer;

    public final ImageButton btnTimer10;

    public final ImageButton btnTimer3;

    public final ImageButton btnTimerOff;

    /**
     * Required even though sliderExposure is optional; bind throws if this view is absent.
     */
    public final FrameLayout flExposure;

    public final View gridHorizontal1;

    public final View gridHorizontal2;

    public final View gridVertical1;

    public final View gridVertical2;

    /**
     * groupGridLines and each of the four grid line views are looked up and checked independently,
     * so all five must be present in the layout.
     */
    public final Group groupGridLines;

    public final LinearLayout llFlashOptions;

    public final LinearLayout llTimerOptions;

    /**
     * May be null: bind looks it up without a null check, so code using the slider must test it
     * first.
     */
    public final Slider sliderExposure;

    public final TextView tvCountDown;

    public final View viewBg2;

    /**
     * Bound as the androidx PreviewView type, so a view with this id of any other type fails the
     * lookup's cast with ClassCastException.
     */
    public final PreviewView viewFinder;

    /**
     * Private so that instances come only from bind, which enforces the non-null rule for the
     * fields. The parameter order must match the argument order of the call in bind.
     */
    private FragmentCameraBinding(ConstraintLayout rootView, ImageButton btnExposure,
                                  ImageButton btnFlash, ImageButton btnFlashAuto,
                                  ImageButton btnFlashOff, ImageButton btnFlashOn,
                                  ImageButton btnGallery, ImageButton btnGrid,
                                  ImageButton btnHdr, ImageButton btnSwitchCamera,
                                  ImageButton btnTakePicture, ImageButton btnTimer,
                                  ImageButton btnTimer10, ImageButton btnTimer3,
                                  ImageButton btnTimerOff, FrameLayout flExposure,
                                  View gridHorizontal1, View gridHorizontal2, View gridVertical1,
                                  View gridVertical2, Group groupGridLines,
                                  LinearLayout llFlashOptions, LinearLayout llTimerOptions,
                                  Slider sliderExposure, TextView tvCountDown, View viewBg2,
                                  PreviewView viewFinder) {
        this.rootView = rootView;
        this.btnExposure = btnExposure;
        this.btnFlash = btnFlash;
        this.btnFlashAuto = btnFlashAuto;
        this.btnFlashOff = btnFlashOff;
        this.btnFlashOn = btnFlashOn;
        this.btnGallery = btnGallery;
        this.btnGrid = btnGrid;
        this.btnHdr = btnHdr;
        this.btnSwitchCamera = btnSwitchCamera;
        this.btnTakePicture = btnTakePicture;
        this.btnTimer = btnTimer;
        this.btnTimer10 = btnTimer10;
        this.btnTimer3 = btnTimer3;
        this.btnTimerOff = btnTimerOff;
        this.flExposure = flExposure;
        this.gridHorizontal1 = gridHorizontal1;
        this.gridHorizontal2 = gridHorizontal2;
        this.gridVertical1 = gridVertical1;
        this.gridVertical2 = gridVertical2;
        this.groupGridLines = groupGridLines;
        this.llFlashOptions = llFlashOptions;
        this.llTimerOptions = llTimerOptions;
        this.sliderExposure = sliderExposure;
        this.tvCountDown = tvCountDown;
        this.viewBg2 = viewBg2;
        this.viewFinder = viewFinder;
    }

    /**
     * Returns the same ConstraintLayout passed to bind, whether or not inflate attached it to a
     * parent.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the layout_ attributes on the layout's root are not resolved
     * against any container.
     */
    public static FragmentCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentCameraBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                boolean attachToParent) {
        // attachToParent is not passed to the inflater; the root is added afterwards so that bind
        // works on the layout root. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.fragment_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup assigns id before searching, so a failed check that breaks out of missingId
     * leaves id naming the absent view. Because lookups run in the order below, only the first
     * absent view is reported. For example, if btnHdr and viewFinder are both missing, btnHdr is
     * reported.
     */
    public static FragmentCameraBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.btnExposure;
            // findChildViewById is generic, so the declared variable type acts as the cast. A view
            // with this id of another class throws ClassCastException instead of reaching the null
            // check.
            ImageButton btnExposure = ViewBindings.findChildViewById(rootView, id);
            if (btnExposure == null) {
                break missingId;
            }

            id = R.id.btnFlash;
            ImageButton btnFlash = ViewBindings.findChildViewById(rootView, id);
            if (btnFlash == null) {
                break missingId;
            }

            id = R.id.btnFlashAuto;
            ImageButton btnFlashAuto = ViewBindings.findChildViewById(rootView, id);
            if (btnFlashAuto == null) {
                break missingId;
            }

            id = R.id.btnFlashOff;
            ImageButton btnFlashOff = ViewBindings.findChildViewById(rootView, id);
            if (btnFlashOff == null) {
                break missingId;
            }

            id = R.id.btnFlashOn;
            ImageButton btnFlashOn = ViewBindings.findChildViewById(rootView, id);
            if (btnFlashOn == null) {
                break missingId;
            }

            id = R.id.btnGallery;
            ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
            if (btnGallery == null) {
                break missingId;
            }

            id = R.id.btnGrid;
            ImageButton btnGrid = ViewBindings.findChildViewById(rootView, id);
            if (btnGrid == null) {
                break missingId;
            }

            id = R.id.btnHdr;
            ImageButton btnHdr = ViewBindings.findChildViewById(rootView, id);
            if (btnHdr == null) {
                break missingId;
            }

            id = R.id.btnSwitchCamera;
            ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitchCamera == null) {
                break missingId;
            }

            id = R.id.btnTakePicture;
            ImageButton btnTakePicture = ViewBindings.findChildViewById(rootView, id);
            if (btnTakePicture == null) {
                break missingId;
            }

            id = R.id.btnTimer;
            ImageButton btnTimer = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer == null) {
                break missingId;
            }

            id = R.id.btnTimer10;
            ImageButton btnTimer10 = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer10 == null) {
                break missingId;
            }

            id = R.id.btnTimer3;
            ImageButton btnTimer3 = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer3 == null) {
                break missingId;
            }

            id = R.id.btnTimerOff;
            ImageButton btnTimerOff = ViewBindings.findChildViewById(rootView, id);
            if (btnTimerOff == null) {
                break missingId;
            }

            id = R.id.flExposure;
            FrameLayout flExposure = ViewBindings.findChildViewById(rootView, id);
            if (flExposure == null) {
                break missingId;
            }

            id = R.id.gridHorizontal1;
            View gridHorizontal1 = ViewBindings.findChildViewById(rootView, id);
            if (gridHorizontal1 == null) {
                break missingId;
            }

            id = R.id.gridHorizontal2;
            View gridHorizontal2 = ViewBindings.findChildViewById(rootView, id);
            if (gridHorizontal2 == null) {
                break missingId;
            }

            id = R.id.gridVertical1;
            View gridVertical1 = ViewBindings.findChildViewById(rootView, id);
            if (gridVertical1 == null) {
                break missingId;
            }

            id = R.id.gridVertical2;
            View gridVertical2 = ViewBindings.findChildViewById(rootView, id);
            if (gridVertical2 == null) {
                break missingId;
            }

            id = R.id.groupGridLines;
            Group groupGridLines = ViewBindings.findChildViewById(rootView, id);
            if (groupGridLines == null) {
                break missingId;
            }

            id = R.id.llFlashOptions;
            LinearLayout llFlashOptions = ViewBindings.findChildViewById(rootView, id);
            if (llFlashOptions == null) {
                break missingId;
            }

            id = R.id.llTimerOptions;
            LinearLayout llTimerOptions = ViewBindings.findChildViewById(rootView, id);
            if (llTimerOptions == null) {
                break missingId;
            }

            // This is the only lookup that neither updates id nor breaks on null. An absent slider
            // therefore yields a binding whose sliderExposure is null instead of an exception. id
            // keeps the llTimerOptions value until the tvCountDown lookup overwrites it.
            Slider sliderExposure = ViewBindings.findChildViewById(rootView, R.id.sliderExposure);

            id = R.id.tvCountDown;
            TextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
            if (tvCountDown == null) {
                break missingId;
            }

            id = R.id.viewBg2;
            View viewBg2 = ViewBindings.findChildViewById(rootView, id);
            if (viewBg2 == null) {
                break missingId;
            }

            // This is the last required lookup; once it passes, every checked view exists and
            // construction can go ahead.
            id = R.id.viewFinder;
            PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
            if (viewFinder == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order. rootView is cast to
            // ConstraintLayout, so a different top-level view type throws ClassCastException here.
            return new FragmentCameraBinding((ConstraintLayout) rootView, btnExposure, btnFlash,
                    btnFlashAuto, btnFlashOff, btnFlashOn, btnGallery, btnGrid, btnHdr,
                    btnSwitchCamera, btnTakePicture, btnTimer, btnTimer10, btnTimer3, btnTimerOff,
                    flExposure, gridHorizontal1, gridHorizontal2, gridVertical1, gridVertical2,
                    groupGridLines, llFlashOptions, llTimerOptions, sliderExposure, tvCountDown,
                    viewBg2, viewFinder);
        }
        // Reached only through break missingId. getResourceName converts the failing numeric id
        // into its resource name for the exception message.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
