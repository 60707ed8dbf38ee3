package com.valraria.weestimate.main

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import androidx.preference.Preference
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.GenHelpers

/**
 * Stores a new account code only after the server accepts it. Re-entering the current code does
 * nothing and makes no request.
 */
fun checkAccount(context: Context, preference: Preference, newAccCode: String) {
    val curAccCode = SettingTool.getAccountCode(context)
    if (curAccCode == newAccCode)
        return
    // The dialog cannot be cancelled (last argument false), so the user waits until the account
    // check reports back.
    val progressDialog = ProgressDialog.show(context, null, context.getString(R.string.update_server_data), true, false)
    val appPassword = SettingTool.getSetting(context, "AppPassword")
    ServerData.smartAccountCheck(
            context,
            newAccCode,
            appPassword,
            {
                // The new code is saved only here, on success. A failure leaves the previous code
                // in place.
                SettingTool.setAccountCode(context, newAccCode)
                GenHelpers.dismissProgress(context, progressDialog)
                AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.success_title))
                        .setMessage(context.getString(R.string.success_update_acc))
                        .setPositiveButton(android.R.string.yes) { dialog, _ -> dialog.cancel() }
                        .show()
            },
            { ex ->
                // Restore the previous account code when the check fails
                SettingTool.setAccountCode(context, curAccCode)
                // Sets the visible summary back to the previous code, so it matches the stored
                // setting again.
                preference.summary = curAccCode
                ExceptionHandler.sendException(context, ex)
                GenHelpers.dismissProgress(context, progressDialog)
                GenHelpers.showErrorAlert(context, ex)
            })
}
