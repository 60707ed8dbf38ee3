/*
 * Reads and writes string and boolean values in the default shared preferences. Reads return the
 * given default and report the error when the store throws. Writes use apply, so they are stored
 * in the background. The device serial lives in the main app's settings and is created on first
 * request.
 */
package com.valmeno.we_capture.helper

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.Helpers
import java.util.Locale

object SettingTool {

    fun getSetting(context: Context, name: String, def: String = ""): String {
        return try {
            // A missing key and a stored null both give def.
            PreferenceManager.getDefaultSharedPreferences(context).getString(name, def) ?: def
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)

            def
        }
    }

    fun setSetting(context: Context, name: String, value: String) {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreference.edit()

        editor.putString(name, value)
        // apply returns before the value is written to disk, although reads through the same
        // preferences see it at once.
        editor.apply()
    }

    fun getBoolSetting(context: Context, name: String, def: Boolean = false): Boolean {
        return try {
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, def)
        } catch (e: Exception) {
            ExceptionHandler.sendException(context, e)
            def
        }
    }

    fun setBoolSetting(context: Context, name: String, value: Boolean) {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreference.edit()

        editor.putBoolean(name, value)
        editor.apply()
    }

    // The device serial is kept in the main app's settings store
    fun getDeviceSerial(context: Context): String {
        // An empty stored value is treated as absent, so a serial stored as empty would be
        // replaced.
        var deviceSerial = com.valraria.weestimate.main.core.SettingTool.getSetting(context, "DeviceSerial")
        if (deviceSerial.isEmpty()) {
            // A 64-character random string is lowercased with Locale.US and stored, so later calls
            // return the same serial.
            deviceSerial = Helpers.randomString(64).lowercase(Locale.US)

            com.valraria.weestimate.main.core.SettingTool.setSetting(context, "DeviceSerial", deviceSerial)
        }

        return deviceSerial
    }
}
