/*
 * Shows toasts and alert dialogs and dismisses progress dialogs, each through a Context that can
 * display windows. Error alerts take either a message or an exception, and FilterExceptions maps
 * an exception to user text.
 */
package com.valraria.weestimate.main.helpers

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler

object GenHelpers {

    fun dismissProgress(context: Context, progressDialog: ProgressDialog?) {
        try {
            // Dismissing can throw, for example once the dialog's window is gone, so a failure is
            // reported instead of reaching the caller.
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch(exception: Exception) {
            ExceptionHandler.sendException(context, exception)
        }
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun showAlert(context: Context, message: String?, title: String? = null){
        // A null message shows the localized null_message text, and a null title shows the warning
        // title.
        val newMessage = message ?: context.getString(R.string.null_message)
        AlertDialog.Builder(context)
            .setTitle(title ?: context.getString(R.string.warning_title))
            .setMessage(newMessage)
            .setPositiveButton(android.R.string.yes) { dialog, _ -> dialog.cancel() }
            .show()
    }

    fun showErrorAlert(context: Context, exception: Exception) {
        // The user message is resolved first, so network failures show the internet error text
        // under the default exception title.
        showErrorAlert(context, FilterExceptions.getUserException(context, exception))
    }

    fun showErrorAlert(context: Context, errorMessage: String?, title: String? = null){
        val newMessage = errorMessage ?: context.getString(R.string.null_message)
        // Works like showAlert but uses the exception title and the system alert icon; the yes
        // button only cancels the dialog.
        AlertDialog.Builder(context)
            .setTitle(title ?: context.getString(R.string.exception_title))
            .setMessage(newMessage)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes) { dialog, _ -> dialog.cancel() }
            .show()
    }

}
