/*
 * Implements a preference change listener whose class setup, construction and change handling are
 * each passed to NativeAccessorAlvm as a class name, a member name and a parameter signature. The
 * static block runs once when the class loads, the constructor makes two calls in a fixed order,
 * and onPreferenceChange turns the returned Integer into a boolean.
 */
package com.valraria.weestimate.olddesign;

import android.preference.Preference;

import com.alligatorvm.main.NativeAccessorAlvm;

/**
 * @class Preferences$c
 *
 *        Preference change listener; the change is handled by the
 *        Alligator VM.
 */
final class    Preferences$c implements Preference.OnPreferenceChangeListener {
    public static final Preferences$c             NONE = null;

    static {
        // Runs once when the class loads, before any instance exists, with no receiver passed.
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$c", "<clinit>", "()");
    }

    Preferences$c() {
        // The List returned by this first call is discarded, and only the second call receives the
        // new instance.
        NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.Preferences$c", "()",
                new Object[]{null});
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$c", "<init2a>", "()",
                this);
    }
    @Override public final boolean                        onPreferenceChange(final Preference preference, final Object object) {
        // Returns true only when the result is the Integer 1; a null result fails when unboxed and
        // a non-Integer fails the cast.
        return ((Integer) NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$c",
                "onPreferenceChange", "(android.preference.Preference, java.lang.Object)", this, preference, object))
                .intValue() == 1;
    }
}
