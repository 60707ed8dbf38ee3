package com.valraria.weestimate.main.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.databinding.DialogLoginBinding

/**
 * Asks for a login and password (of PartsTrader or ORM). The listener gets onLogin with both
 * values, or onCancel when the user cancels or dismisses the dialog.
 */
class LoginDialogFragment : DialogFragment() {
    private var mListener: OnResultListener? = null

    interface OnResultListener {
        fun onLogin(login: String, password: String)
        fun onCancel()
    }

    fun setResultlistener(listener: OnResultListener) {
        mListener = listener
    }

    /**
     * May be called from any thread: the dialog is shown on the UI thread.
     */
    fun showDialog(activity: FragmentActivity) {
        activity.runOnUiThread { show(activity.supportFragmentManager, TAG) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bind = DialogLoginBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setView(bind.root)
            .setPositiveButton(R.string.login_btn_text, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // The positive button checks the fields itself, so the dialog stays open while one is
        // empty.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val login = bind.dialogLogin.editText?.text.toString().trim()
                val password = bind.dialogPassword.editText?.text.toString()
                bind.dialogLogin.error = if (login.isEmpty()) getString(R.string.empty_login) else null
                bind.dialogPassword.error = if (password.isEmpty()) getString(R.string.empty_password) else null
                if (login.isNotEmpty() && password.isNotEmpty()) {
                    val listener = mListener
                    mListener = null
                    dismiss()
                    listener?.onLogin(login, password)
                }
            }
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        finishCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        finishCancel()
    }

    // Reports the cancel once; after onLogin the listener is already cleared
    private fun finishCancel() {
        val listener = mListener
        mListener = null
        listener?.onCancel()
    }

    companion object {
        private const val TAG = "LoginDialogFragment"
        private const val ARG_TITLE = "title"

        fun newInstance(title: String): LoginDialogFragment {
            val fragment = LoginDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }
}
