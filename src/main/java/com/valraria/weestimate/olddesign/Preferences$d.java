package com.valraria.weestimate.olddesign;

import android.preference.Preference;

import com.alligatorvm.main.NativeAccessorAlvm;

/**
 * @class Preferences$d
 *
 * Preference change listener of the Preferences activity; the change is
 * handled by the Alligator VM.
 */
final class      Preferences$d implements Preference.OnPreferenceChangeListener {
    final Preferences                                 preferences;
    Preferences$d(final Preferences preferences) {
        super();
        this.preferences = preferences;
    }
    @Override
    public final boolean                    onPreferenceChange(final Preference preference, final Object object) {
        // True lets the new value be saved; only an interpreted result of 1 gives true, and null
        // throws on unboxing.
        return ((Integer) NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$d",
                "onPreferenceChange", "(android.preference.Preference, java.lang.Object)", this, preference, object))
                .intValue() == 1;
    }
}
