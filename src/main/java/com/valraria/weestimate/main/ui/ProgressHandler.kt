/*
 * Shows, updates and dismisses one indeterminate, non-cancelable progress dialog, posting every
 * change to the UI thread of the held context.
 */
package com.valraria.weestimate.main.ui

import android.app.ProgressDialog
import android.content.Context
import com.valraria.weestimate.main.helpers.GenHelpers
import org.jetbrains.anko.runOnUiThread

class ProgressHandler(internal var context: Context) {
    private var mProgress: ProgressDialog? = null

    fun showProgress(text: String) {
        context.runOnUiThread {
            // A dialog already on screen only gets its message changed, so repeated calls never
            // stack a second dialog.
            if (mProgress?.isShowing == true) {
                updateProgress(text)
            } else {
                mProgress = ProgressDialog.show(context, null, text, true, false)
            }
        }
    }

    fun updateProgress(text: String) {
        context.runOnUiThread {
            mProgress?.setMessage(text)
        }
    }

    fun dismissProgress() {
        context.runOnUiThread {
            GenHelpers.dismissProgress(context, mProgress)
        }
    }

}
