/*
 * Provides an EditTextPreference whose construction and summary text come from NativeAccessorAlvm.
 * Construction follows a fixed order: interpretInit1 builds a List of superclass arguments from
 * the caller's inputs, and the superclass constructor consumes that List by index. interpretClass
 * then receives the finished instance together with the original inputs. The override of
 * getSummary replaces the superclass summary entirely with the interpreted result.
 */
package com.valraria.weestimate.olddesign.helpers;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.alligatorvm.main.NativeAccessorAlvm;

import java.util.List;

/**
 * @class FriendlyEditTextPref
 * 
 *        EditTextPreference whose construction and summary are handled by
 *        the Alligator VM.
 */
public final class FriendlyEditTextPref extends EditTextPreference {
    public FriendlyEditTextPref(final Context that) {
        // Only the first list entry is used, and it is cast to Context.
        super((Context) NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "(android.content.Context)", null, that).get(0));
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "<init2a>", "(android.content.Context)", this, that);
    }
    public FriendlyEditTextPref(final Context that, final AttributeSet set) {
        this(NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "(android.content.Context, android.util.AttributeSet)", null, that, set), that, set);
    }
    // Takes the super() arguments prepared by the interpreted pre-constructor step.
    private FriendlyEditTextPref(final List list, final Context that, final AttributeSet set) {
        // Entries 0 and 1 fill the two-argument superclass constructor, so the list must hold at
        // least two entries.
        super((Context) list.get(0), (AttributeSet) list.get(1));
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "<init2a>", "(android.content.Context, android.util.AttributeSet)", this, that, set);
    }
    public FriendlyEditTextPref(final Context that, final AttributeSet set, final int defaultStyle) {
        // A method call inside the this(...) arguments runs before any superclass constructor,
        // which lets the List be built before the private constructor calls super().
        this(NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "(android.content.Context, android.util.AttributeSet, int)", null, that, set, defaultStyle),
                that, set, defaultStyle);
    }
    // Takes the super() arguments prepared by the interpreted pre-constructor step.
    private FriendlyEditTextPref(final List list, final Context that, final AttributeSet set, final int defaultStyle) {
        // Entry 2 is unboxed into the style int, so a null there throws NullPointerException.
        super((Context) list.get(0), (AttributeSet) list.get(1), ((Integer) list.get(2)).intValue());
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "<init2a>", "(android.content.Context, android.util.AttributeSet, int)", this, that, set, defaultStyle);
    }
    @Override public CharSequence getSummary() {
        // The superclass getSummary is not called, and a null from interpretClass yields a null
        // summary.
        return (CharSequence) NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.FriendlyEditTextPref",
                "getSummary", "()", this);
    }
}
