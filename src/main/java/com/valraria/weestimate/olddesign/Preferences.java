/*
 * Provides a preference screen activity and its fragment, with their lifecycle and menu callbacks
 * forwarded to NativeAccessorAlvm along with the receiver. Each public constructor first calls
 * interpretInit1, which runs before the superclass constructor, and passes its List result to a
 * private constructor. That constructor runs super() and only then hands the finished instance to
 * interpretClass. Among the overridden callbacks, only the fragment's onDestroyView runs
 * superclass code before it forwards.
 */
package com.valraria.weestimate.olddesign;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.alligatorvm.main.NativeAccessorAlvm;

import java.util.HashMap;
import java.util.List;

/**
 * WeeStimate
 *
 * @class Preferences
 * @desc Activity for showing WeeStimate configurable options. Its members
 *       are run by the Alligator VM.
 */
public final class Preferences extends PreferenceActivity {
    /**
     * @class a
     *
     * @desc Preference fragment of the options screen.
     */
    public static final class a extends PreferenceFragment {
        private HashMap                                   cache;
        public a() {
            // The List returned by interpretInit1 only selects the private constructor, and its
            // contents are never read.
            this(NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.Preferences$a", "()",
                    new Object[]{null}));
        }
        // The interpreted pre-constructor step runs before this constructor's super() call.
        private a(final List init) {
            super();
            NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$a", "<init2a>",
                    "()", this);
        }
        public  void                                      a() {
            // Shares its name with the enclosing fragment class and forwards with the fragment as
            // receiver.
            NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$a", "a", "()", this);
        }
        @Override public void                             onCreate(final Bundle bundle) {
            NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$a", "onCreate",
                    "(android.os.Bundle)", this, bundle);
        }
        @Override public void                             onDestroyView() {
            // The superclass teardown finishes first, so the forwarded call to a() runs after the
            // fragment's view has been destroyed.
            super.onDestroyView();
            a();
        }
    }
    private CheckBoxPreference                            checkBoxPreference;
    private Preference                                    preference;

    public Preferences() {
        // Uses the same two-step construction as the fragment, and the List contents are ignored
        // here as well.
        this(NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.Preferences", "()",
                new Object[]{null}));
    }
    // The interpreted pre-constructor step runs before this constructor's super() call.
    private Preferences(final List init) {
        super();
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences", "<init2a>", "()",
                this);
    }

    @Override public void                                 onBackPressed() {
        // Back-press behaviour is decided entirely by the interpreted method.
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences", "onBackPressed", "()",
                this);
    }
    @Override protected void                              onCreate(final Bundle icicle) {
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences", "onCreate",
                "(android.os.Bundle)", this, icicle);
    }
    @Override public boolean                              onOptionsItemSelected(final MenuItem item) {
        // Returns true only when the interpreted result is the Integer 1, and any other value
        // means the item was not handled.
        return ((Integer) NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences",
                "onOptionsItemSelected", "(android.view.MenuItem)", this, item)).intValue() == 1;
    }
}
