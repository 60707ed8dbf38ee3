/*
 * Builds the preference screens from R.xml.preferences, optionally rooted at a nested screen key,
 * and attaches behavior to specific keys: summaries that mirror values, masked or upper-case text
 * input, restart flags, mutually exclusive image quality switches, a server data update and photo
 * export. Changing AccountCode runs checkAccount, which verifies the new code with the server and
 * restores the old one on failure. Photo export needs storage permission: if it is already granted
 * the dialog opens at once, otherwise SettingsActivity's permission callback opens it. The export
 * runs asynchronously behind a progress dialog that cannot be cancelled.
 */
package com.valraria.weestimate.main

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.Consts
import com.valraria.weestimate.main.helpers.ExportPhotos
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.types.LogLevel
import java.util.Locale

/**
 * Shows list of parameters
 */
class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private val sBindPreferenceSummaryToValueListener = Preference.OnPreferenceChangeListener { preference, value ->
                val stringValue = value.toString()
                // For a list, the summary shows the entry label matching the value;
                // findIndexOfValue returns -1 for an unknown value, which clears the summary.
                if (preference is ListPreference) {
                    val index = preference.findIndexOfValue(stringValue)
                    preference.setSummary(if (index >= 0) preference.entries[index] else null)
                } else {
                    preference.summary = stringValue
                }
                // The code passed on is upper-cased with Locale.US; checkAccount compares that
                // form with the stored account code.
                if ("AccountCode" == preference.key) checkAccount(preference.context, preference, stringValue.uppercase(Locale.US))

                // Returning true lets the new value be persisted, so AccountCode is saved before
                // the asynchronous server check finishes.
                true
            }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // A null rootKey shows the whole hierarchy; a key shows only that nested screen.
        setPreferencesFromResource(R.xml.preferences, rootKey)
        resolvePasswordInput()
        resolveAllCapsInput()
        setListeners()
    }

    private fun setListeners() {
        bindPreferenceSummaryToValue(findPreference<Preference>("AccountCode"))
        bindPreferenceSummaryToValue(findPreference<Preference>("Email"))
        bindPreferenceSummaryToValue(findPreference<Preference>("Country"))

        bindPreferenceSummaryToValue(findPreference<Preference>("CreatedBy"))
        bindPreferenceSummaryToValue(findPreference<Preference>("OrmLogin"))
        bindPreferenceSummaryToValue(findPreference<Preference>("PartsTraderLogin"))

        // Formats Consts.AppVersion as a string for the VersionName summary.
        val versionName = String.format("%s", Consts.AppVersion)
        val version = findPreference<Preference>("VersionName")
        if (version != null) version.summary = versionName

        val updateServerData = findPreference<Preference>("UpdateServerData")
        // Returning true marks the click as handled.
        if (updateServerData != null) updateServerData.setOnPreferenceClickListener {
            ServerData.updateServerDataDialog(requireActivity())
            true
        }

        val exportImages = findPreference<Preference>("ExportImages")
        if (exportImages != null) {
            // When permission is missing, checkPermission requests it and returns false, and the
            // dialog is then opened from SettingsActivity.onRequestPermissionsResult.
            exportImages.setOnPreferenceClickListener { _ ->
                if (checkPermission())
                {
                    exportImagesDialog(requireActivity())
                }
                true
            }
        }
        val isCustomMode = findPreference<Preference>("IsCustomMode")
        // Only raises the ChangeAppMode and RestartApp flags; the switch value itself is saved by
        // returning true.
        if (isCustomMode != null) isCustomMode.setOnPreferenceChangeListener { _, _ ->
            SettingTool.setBoolSetting(requireActivity(), "ChangeAppMode", true)
            SettingTool.setBoolSetting(requireActivity(), "RestartApp", true)
            true
        }
        val newDesign = findPreference<Preference>("NewDesign")
        // newValue is untyped, so it is compared with true rather than cast; the log records "on"
        // or "off".
        if (newDesign != null) newDesign.setOnPreferenceChangeListener { _, newValue ->
            val state = if (newValue == true) "on" else "off"
            ExceptionHandler.sendStringLog(requireActivity(), "Turn $state new design", LogLevel.Info)
            SettingTool.setBoolSetting(requireActivity(), "RestartApp", true)
            true
        }
        val mainWebView = findPreference<Preference>("MainWebView")
        if (mainWebView != null) mainWebView.setOnPreferenceChangeListener { _, _ ->
            SettingTool.setBoolSetting(requireActivity(), "RestartApp", true)
            true
        }
        val isBetterQuality = findPreference<Preference>("IsBetterQuality")
        if (isBetterQuality != null) isBetterQuality.setOnPreferenceChangeListener { _, newValue ->
            SettingTool.setBoolSetting(requireActivity(), "RestartApp", true)

            // Turning better quality on switches smaller images off, and the listener below does
            // the reverse. Setting isChecked directly does not call change listeners, so the two
            // never trigger each other.
            if (newValue as Boolean) {
                val isSmallerImages = findPreference<SwitchPreference>("IsSmallerImages")
                if (isSmallerImages != null) isSmallerImages.isChecked = false
            }
            true
        }
        val isSmallerImages = findPreference<SwitchPreference>("IsSmallerImages")
        isSmallerImages?.setOnPreferenceChangeListener { _, newValue ->
            val isSmallerImagesWE = newValue as Boolean
            if (isSmallerImagesWE) {
                val isBetterQualityWE = findPreference<SwitchPreference>("IsBetterQuality")
                isBetterQualityWE?.isChecked = false
            }
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = listView
        // Converts 2 dp to pixels, e.g. 6 px at density 3.0; toInt truncates fractions.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
        listView.setPadding(0, px, 0, px)
        listView.isFocusable = false
    }

    /**
     * Returns true only when permission is already granted.
     */
    private fun checkPermission(): Boolean {
        return if (ContextCompat
                        .checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), SettingsActivity.PERMISSIONS_REQUEST)
            false
        } else true
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     */
    private fun bindPreferenceSummaryToValue(preference: Preference?) {
        // Keys missing from the current screen give null and are skipped, since a nested screen
        // holds only some of them.
        if (preference == null) return
        // Set the listener to watch for value changes.
        preference.onPreferenceChangeListener = sBindPreferenceSummaryToValueListener
        val key = preference.key
        // Trigger the listener immediately with the preference's
        // current value.
        val sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(preference.context)
        // getString expects a string value, so only string preferences are bound here. An empty
        // value skips the initial call and leaves the summary from XML. For AccountCode the
        // initial call reaches checkAccount, which returns early because the code equals the
        // stored one.
        val preferenceString = sharedPreferences.getString(key, "")
        if (!TextUtils.isEmpty(preferenceString)) sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, preferenceString)
    }

    private fun resolveAllCapsInput() {
        listOf(findPreference<Preference>("AccountCode"))
                .forEach {
                    if (it != null) {
                        // The cast requires AccountCode to be an EditTextPreference.
                        val editText = (it as EditTextPreference)
                        editText.setOnBindEditTextListener {
                            // Forces upper-case letters; the selection puts the cursor after the
                            // existing text when the dialog opens.
                            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                            it.setSelection(it.text.length)
                        }
                    }
                }
    }

    private fun resolvePasswordInput() {
        listOf(findPreference<Preference>("AppPassword"),
                findPreference<Preference>("OrmPassword"), findPreference<Preference>("PartsTraderPassword"))
                .forEach {
                    if (it != null) {
                        val editText = (it as EditTextPreference)
                        editText.setOnBindEditTextListener {
                            // Masks the typed text for the three password preferences.
                            it.transformationMethod = PasswordTransformationMethod()
                            it.setSelection(it.text.length)
                        }
                    }
                }
    }

    companion object {
        fun newInstance(rootKey: String?): SettingsFragment {
            val args = Bundle()
            // A null rootKey is stored too, which selects the top-level screen.
            args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey)

            val fragment = SettingsFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * "Show" exports and shows the photos in the gallery; "No" exports without doing so.
         */
        fun exportImagesDialog(context: Context) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setMessage(context.getString(R.string.export_photos_show_in_gallery))

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(context.getString(R.string.show_btn)) { _, _ ->
                exportImages(context, true)
            }

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(context.getString(R.string.no_btn)) { _, _ ->
                exportImages(context, false)
            }

            // Showing Alert Message
            alertDialog.show()
        }

        private fun exportImages(context: Context, showInGallery: Boolean) {
            // Indeterminate and not cancellable; dismissed only in the export callback.
            val progressDialog = ProgressDialog.show(context, null,
                    context.getString(R.string.export_text), true, false)
            ExportPhotos(context).exportAsync(showInGallery) {
                progressDialog.dismiss()
                // A null result means success; otherwise the exception is reported and shown.
                if (it == null)
                    GenHelpers.showAlert(
                            context,
                            context.getString(R.string.success_export_text),
                            context.getString(R.string.success_export_title)
                )
                    else
                {
                    ExceptionHandler.sendException(context, it)
                    GenHelpers.showErrorAlert(context, it)
                }
            }
        }
    }
}

/**
 * Verifies a changed account code with the server, using the saved app password, and keeps it only
 * if the check succeeds.
 */
fun checkAccount(context: Context, preference: Preference, newAccCode: String) {
    val curAccCode = SettingTool.getAccountCode(context)
    // An unchanged code skips the server call entirely.
    if (curAccCode == newAccCode)
        return
    val progressDialog = ProgressDialog.show(context, null, context.getString(R.string.update_server_data), true, false)
    val appPassword = SettingTool.getSetting(context, "AppPassword")
    ServerData.smartAccountCheck(
            context,
            newAccCode,
            appPassword,
            {
                // On success the new code is saved before the progress dialog is dismissed and the
                // confirmation shown.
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
                // Also rolls back the summary that the change listener had already set to the new
                // code.
                preference.summary = curAccCode
                ExceptionHandler.sendException(context, ex)
                GenHelpers.dismissProgress(context, progressDialog)
                GenHelpers.showErrorAlert(context, ex)
            })
}
