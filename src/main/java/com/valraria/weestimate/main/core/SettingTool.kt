/*
 * Reads and writes app settings in the default shared preferences. Typed getters report any
 * exception to ExceptionHandler and fall back to the caller's default, while setters write with
 * apply and do not catch. Higher-level accessors build on these: they map stored country values,
 * normalise the account code, and create a device serial on first use. migrateSettings copies
 * values from the "WeEstimate" preferences file into the default one, and setDefaultSettings
 * writes defaults guarded by a stored version number.
 */
package com.valraria.weestimate.main.core

import android.content.Context
import androidx.preference.PreferenceManager
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.types.Country
import java.util.Locale

object SettingTool {

    fun getSetting(context: Context, name: String, def: String = ""): String {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // A null from getString is replaced by def, so callers never receive null.
            return preferences.getString(name, def) ?: def
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
        return def
    }

    fun setSetting(context: Context, name: String, value: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putString(name, value)
        // apply writes to disk in the background, and later reads in the same process already see
        // the new value.
        editor.apply()
    }

    fun getBoolSetting(context: Context, name: String, def: Boolean = false): Boolean {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            return preferences.getBoolean(name, def)
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
        return def
    }

    fun setBoolSetting(context: Context, name: String, value: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putBoolean(name, value)
        editor.apply()
    }

    /**
     * When the caller gives no def, -1 is returned for a missing key.
     */
    fun getLongSetting(context: Context, name: String, def: Long = -1): Long {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            return preferences.getLong(name, def)
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
        return def
    }

    fun setLongSetting(context: Context, name: String, value: Long) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putLong(name, value)
        editor.apply()
    }

    /**
     * The stored value is a set, so the order of the returned entries is not kept. When no
     * value is stored, the def argument itself is returned.
     */
    fun getStringListSetting(context: Context, name: String, def: MutableList<String> = mutableListOf()): List<String> {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // stored values are returned in a new list, otherwise the given list
            return preferences.getStringSet(name, null)?.toList() ?: def
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
        return def
    }

    fun setStringListSetting(context: Context, name: String, value: List<String>) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        // Duplicates collapse in the set, so ["a","a","b"] is read back as two entries.
        editor.putStringSet(name, HashSet(value))
        editor.apply()
    }

    fun getCountry(context: Context): Country {
        // An unset country comes back as the empty string and is passed unchanged to
        // Country.getEnum.
        var result = getSetting(context, "Country")
        //map numeric country values to country codes
        if (result == "1") result = "au"
        if (result == "0") result = "nz"
        return Country.getEnum(result)
    }

    fun getAccountCode(context: Context): String {
        // Both trimming and upper-casing happen on every read. For example, " ab12 " becomes
        // "AB12". Locale.US keeps the casing the same on every device locale.
        return getSetting(context, "AccountCode").trim().uppercase(Locale.US)
    }

    fun setAccountCode(context: Context, accCode: String) {
        setSetting(context, "AccountCode", accCode)
    }

    fun getDeviceSerial(context: Context): String {
        var serial = getSetting(context, "DeviceSerial")
        // The first call generates the serial and stores it, so every later call returns that same
        // value.
        if (serial.isEmpty()) {
            serial = Helpers.randomString(64).lowercase(Locale.US)
            setSetting(context, "DeviceSerial", serial)
        }
        return serial
    }

    //region Migration

    private fun getOldSetting(context: Context, name: String): String {
        // A missing key in the old "WeEstimate" file reads as "".
        return context.getSharedPreferences("WeEstimate", Context.MODE_PRIVATE).getString(name, "") ?: ""
    }

    private fun getOldBoolSetting(context: Context, name: String, def: Boolean): Boolean {
        return context.getSharedPreferences("WeEstimate", Context.MODE_PRIVATE).getBoolean(name, def)
    }

    fun migrateSettings(context: Context, force: Boolean) {
        //Migrate settings from the old "WeEstimate" preferences file
        if (getSetting(context, "AccountCode") == "" || force) {
            setSetting(context, "AccountCode", getOldSetting(context, "CANKey"));
            setSetting(context, "Email", getOldSetting(context, "EmailKey"));
            setBoolSetting(context, "IsCustomMode", getOldBoolSetting(context, "IsGenericMode", false));
            // Custom camera defaults to true when the old file has no UseCustomCamera key.
            setBoolSetting(context, "IsCustomCamera", getOldBoolSetting(context, "UseCustomCamera", true));
            setBoolSetting(context, "IsAutoSend", getOldBoolSetting(context, "EnableAutoSend", false));
            setSetting(context, "OrmLogin", getOldSetting(context, "OrmLogin"));
            setSetting(context, "OrmPassword", getOldSetting(context, "OrmPassword"));
            setSetting(context, "PartsTraderLogin", getOldSetting(context, "PartsTraderLogin"));
            setSetting(context, "PartsTraderPassword", getOldSetting(context, "PartsTraderPassword"));
        }
    }

    //endregion

    fun setDefaultSettings(context: Context) {
        try {
            //Default Settings
            var version = getSetting(context, "DefaultSettingsVersion")
            // The || short-circuits, so an empty version is never parsed. A stored "1" skips this
            // block. A non-numeric value makes toInt throw, and the catch below then reports it
            // without writing defaults.
            if (version == "" || version.toInt() < 1) {
                // The version is saved before the defaults, so later calls skip this block.
                setSetting(context, "DefaultSettingsVersion", "1")
                setBoolSetting(context, "IsCustomCamera", true)
                setBoolSetting(context, "ShowPreview", true)
            }
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
    }
}
