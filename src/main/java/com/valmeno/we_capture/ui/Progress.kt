/*
 * Wraps an AlertDialog built once in init around an inflated layout showing the title, and show
 * and dismiss act on that same dialog. With cancelable false by default, back presses and outside
 * taps do not close it.
 */
package com.valmeno.we_capture.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.valraria.weestimate.webview.databinding.ProgressBinding

class Progress(context: Context?, title: String, cancelable: Boolean = false) {

    private lateinit var bind: ProgressBinding
    private lateinit var  builder: AlertDialog.Builder
    private lateinit var dialog: Dialog

    private var view: View? = null

    init {
        bind = ProgressBinding.inflate(LayoutInflater.from(context))
        bind.text.text = title
        view = bind.root
        builder = AlertDialog.Builder(context)
        builder.setView(view)
        this.dialog = builder.create()
        this.dialog.setCancelable(cancelable)
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        // The check makes dismiss a no-op before show or after an earlier dismiss.
        if (this.dialog.isShowing)
            this.dialog.dismiss()
    }
}
