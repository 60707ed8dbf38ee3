/*
 * Provides an EditText whose three constructors and whose input connection creation are forwarded
 * to NativeAccessorAlvm. For each constructor, interpretInit1 receives the caller's arguments and
 * returns a List, and the entries of that List become the superclass constructor arguments in
 * order. After super() returns, the instance and the original arguments go to interpretClass. The
 * one-argument constructor reads only index 0 inline, so it needs no private helper constructor.
 */
package com.valraria.weestimate.olddesign.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.alligatorvm.main.NativeAccessorAlvm;

import java.util.List;

/**
 * ActionEditText
 * 
 * @class ActionEditText
 * @desc EditText whose construction and input connection are handled by
 *       the Alligator VM.
 * 
 */
public final class ActionEditText extends EditText {
    public ActionEditText(final Context context) {
        // Index 0 must hold a Context: an empty list throws IndexOutOfBoundsException and a wrong
        // type throws ClassCastException, both before the view exists.
        super((Context) NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.helpers.ActionEditText",
                "(android.content.Context)", null, context).get(0));
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.ActionEditText", "<init2a>",
                "(android.content.Context)", this, context);
    }
    public ActionEditText(final Context context, final AttributeSet atts) {
        this(NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.helpers.ActionEditText",
                "(android.content.Context, android.util.AttributeSet)", null, context, atts), context, atts);
    }
    // Takes the super() arguments prepared by the interpreted pre-constructor step.
    private ActionEditText(final List list, final Context context, final AttributeSet atts) {
        super((Context) list.get(0), (AttributeSet) list.get(1));
        // Passes the caller's original context and atts rather than the list entries, so the
        // interpreted step sees exactly what the caller supplied.
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.ActionEditText", "<init2a>",
                "(android.content.Context, android.util.AttributeSet)", this, context, atts);
    }
    public ActionEditText(final Context context, final AttributeSet atts, final int defaultStyle) {
        this(NativeAccessorAlvm.interpretInit1("com.exampledev.weestimate.olddesign.helpers.ActionEditText",
                "(android.content.Context, android.util.AttributeSet, int)", null, context, atts, defaultStyle),
                context, atts, defaultStyle);
    }
    // Takes the super() arguments prepared by the interpreted pre-constructor step.
    private ActionEditText(final List list, final Context context, final AttributeSet atts, final int defaultStyle) {
        // The list needs at least three entries, and index 2 must be a non-null Integer, which is
        // unboxed for the style argument.
        super((Context) list.get(0), (AttributeSet) list.get(1), ((Integer) list.get(2)).intValue());
        NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.ActionEditText", "<init2a>",
                "(android.content.Context, android.util.AttributeSet, int)", this, context, atts, defaultStyle);
    }
    @Override public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        // Returns whatever interpretClass produces, cast to InputConnection, and a null result is
        // returned unchanged.
        return (InputConnection) NativeAccessorAlvm.interpretClass("com.exampledev.weestimate.olddesign.helpers.ActionEditText",
                "onCreateInputConnection", "(android.view.inputmethod.EditorInfo)", this, editorInfo);
    }
}
