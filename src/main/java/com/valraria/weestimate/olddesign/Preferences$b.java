package com.valraria.weestimate.olddesign;

import android.preference.Preference;

import com.alligatorvm.main.NativeAccessorAlvm;

/**
 * @class Preferences$b
 *
 *        Preference click listener of the Preferences activity; the click
 *        is handled by the Alligator VM.
 */
final class       Preferences$b implements Preference.OnPreferenceClickListener {
    final Preferences                                 preferences;
    Preferences$b(final Preferences preferences) {
        super();
        this.preferences = preferences;
    }
    @Override
    public final boolean                    onPreferenceClick(final Preference preference) {
        // Only an interpreted result of 1 reports the click as handled; any other Integer gives
        // false, and null throws on unboxing.
        return ((Integer) NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.Preferences$b",
                "onPreferenceClick", "(android.preference.Preference)", this, preference)).intValue() == 1;
    }
}
