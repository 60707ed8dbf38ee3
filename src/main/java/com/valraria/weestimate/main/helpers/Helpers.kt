/*
 * Collects small shared helpers: device and login data built from stored settings, relative time
 * text, string cleanup, random values, view swapping and pixel sizing. The object keeps one piece
 * of shared state, the id counter read by generateViewId, which is thread-safe through
 * compare-and-set. Each login call rebuilds its JSON from SettingTool and wraps it into a URI.
 * Most methods that touch settings catch any exception and report it through ExceptionHandler
 * instead of throwing.
 */
package com.valraria.weestimate.main.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.types.LogLevel
import java.net.URLEncoder
import java.security.SecureRandom
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import org.json.JSONObject

object Helpers {

    private val sNextGeneratedId: AtomicInteger = AtomicInteger(1)

    fun getDeviceModel(): String {
        // Removes "Generic" or "generic" anywhere in the brand, then upper-cases its first letter
        // only when three or more characters remain, so "samsung" with model "SM-X" gives "Samsung
        // SM-X" while "lg" stays lowercase; an emptied brand leaves a leading space.
        val manufacturer = Build.BRAND.replace("Generic", "").replace("generic", "").trim()
        var model = manufacturer
        if(model.length >= 3) {
            model = model[0].uppercaseChar().plus(model.substring(1))
        }

        return model + " " + Build.MODEL
    }

    fun fillDeviceInfo(json: JSONObject, context: Context) {
        // On any exception the error is reported and the "deviceInfo" key is not written to json.
        try {
            val deviceInfo = JSONObject()
            deviceInfo.put("device_name", getDeviceModel())
            deviceInfo.put("license_name", "WeCaptureAndroid")
            deviceInfo.put("os", "Android")
            deviceInfo.put("os_version", Build.VERSION.SDK_INT)
            deviceInfo.put("acc_code", SettingTool.getAccountCode(context))
            deviceInfo.put("unique_code", SettingTool.getDeviceSerial(context))
            deviceInfo.put("owner", SettingTool.getSetting(context, "CreatedBy"))
            deviceInfo.put("version", Consts.AppVersion)

            json.put("deviceInfo", deviceInfo)
        }
        catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
    }

    fun propagateFirstRun(context: Context) {
        try {
            // Settings are migrated before defaults are applied, and only then is the marker key
            // read.
            SettingTool.migrateSettings(context, false)
            SettingTool.setDefaultSettings(context)

            val key = "version_123"
            val version = SettingTool.getSetting(context, key)
            // An empty marker means this has not run yet; setting it to "1" makes the info log go
            // out once.
            if (version.isEmpty()) {

                SettingTool.setSetting(context, key, "1")
                val newDesign = when (SettingTool.getBoolSetting(context, "NewDesign", false)) {
                    true -> " New design is on."
                    else -> ""
                }
                ExceptionHandler.sendStringLog(
                    context,
                    "Android version 123.$newDesign",
                    LogLevel.Info
                )
            }
        }
        catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
    }

    fun createLoginUrl(context: Context): Uri? {
        try {

            // The login JSON is passed through SmartXOR.encode and then URL-encoded so it fits as
            // one query value; any failure is reported and null is returned.
            val data = URLEncoder.encode(createLoginData(context),"utf-8")
            val domain = "https://app-portal.example/mobile-login"

            return Uri.parse ("$domain?data=$data")
        }
        catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }

        return null
    }


    private fun createLoginData(context: Context): String {
        val jObj = JSONObject()
        jObj.put("login", SettingTool.getAccountCode(context))
        jObj.put("appPassword", SettingTool.getSetting(context, "AppPassword"))
        jObj.put("serial", SettingTool.getDeviceSerial(context))
        jObj.put("hash", loginHash(context))

        val scrambled=  SmartXOR.encode(jObj.toString())
        return scrambled
    }

    @SuppressLint("SimpleDateFormat")
    private fun loginHash(context: Context): String {

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Formatting the date in GMT makes the hash input change at UTC midnight, not local
        // midnight.
        sdf.timeZone = TimeZone.getTimeZone("gmt")

        val dayTime = sdf.format(Date())

        val acc_code = SettingTool.getAccountCode(context)
        // The account code is joined directly with the day string before hashing with
        // SmartXOR.sha256.
        val hashPrefix = acc_code + dayTime
        val hash = SmartXOR.sha256(hashPrefix)

        return hash
    }

    fun converTime(context: Context, inputDate: Long): String {
        // Picks the largest whole unit from weeks down to minutes; for a diff of 3 days, weeks
        // gives 0 and days gives 3. A future inputDate makes diff negative, so every test fails
        // and the "now" text is used.
        val diff = Date().time - inputDate
        var result = ""

        if (diff / TimeUnit.DAYS.toMillis(7) > 0) {
            result = String.format(context.getString(R.string.weeks_abbr), (diff / (TimeUnit.DAYS.toMillis(7))).toInt())
        }
        else
        if (diff / TimeUnit.DAYS.toMillis(1) > 0) {

            result = String.format(context.getString(R.string.days_abbr), (diff / (TimeUnit.DAYS.toMillis(1))).toInt())
        }
        else
        if (diff / TimeUnit.HOURS.toMillis(1) > 0) {

            result = String.format(context.getString(R.string.hour_abbr), (diff / (TimeUnit.HOURS.toMillis(1))).toInt())
        }
        else
        if (diff / TimeUnit.MINUTES.toMillis(1) > 0) {

            result = String.format(context.getString(R.string.minutes_abbr), (diff / (TimeUnit.MINUTES.toMillis(1))).toInt())
        }
        else {

            result = String.format(context.getString(R.string.nowaday_abbr))
        }

        return result
    }

    fun replaceSpecialCharacters(string: String, replacement: String): String {
        // NFD splits accented letters into a base letter plus a combining mark, and the mark is
        // then replaced, so "é" with "_" becomes "e_".
        var nfdNormalizedString: String = Normalizer.normalize(string, Normalizer.Form.NFD)
        val pattern = Pattern.compile("[^A-Za-z0-9]")

        return pattern
            .matcher(nfdNormalizedString)
            .replaceAll(replacement)
    }

    fun getDrawableWithSize(context: Context, drawableId: Int, drawableSize: Int): Drawable {
        val drawable = ContextCompat.getDrawable(context, drawableId)
        // The resource must resolve to a BitmapDrawable or the cast throws; the result is square,
        // drawableSize on both sides.
        val bitmap = (drawable as BitmapDrawable).bitmap
        val bitmapResized = Bitmap.createScaledBitmap(bitmap, drawableSize, drawableSize, true)
        val iconDrawable: Drawable = BitmapDrawable(context.resources, bitmapResized)

        return iconDrawable
    }


    // Wraps back to 1 once the id passes 0x00FFFFFF
    public fun generateViewId(): Int {

        var result: Int
        do {
            // Returns the value read, not the stored successor; the loop retries when another
            // thread changed the counter between get and compareAndSet.
            result = sNextGeneratedId.get()
            var newValue = result + 1
            if (newValue > 0x00FFFFFF) {
                newValue = 1
            }
        } while (!sNextGeneratedId.compareAndSet(result, newValue))

        return result
    }

    public fun replaceView(currentView: View, newView: View) {
        val parent: ViewGroup = getParent(currentView) ?: return
        // The index is taken before removal so newView takes the old slot; a view with no parent
        // leaves the method with nothing changed.
        val index = parent.indexOfChild(currentView)
        removeView(currentView)
        // Detaching newView from any current parent is needed because addView rejects a child that
        // already has one.
        removeView(newView)
        parent.addView(newView, index)
    }

    private fun getParent(view:View) : ViewGroup? {
        return (view.parent as ViewGroup?)
    }

    private fun removeView(view: View) {
        getParent(view)?.removeView(view)
    }

    public fun randomString(len: Int): String {
        val alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val rnd = SecureRandom()
        val sb = StringBuilder(len)
        // Each character is drawn independently from the 62-symbol alphabet; a len of 0 gives an
        // empty string.
        for (i in 0 until len)
            sb.append(alphabet[rnd.nextInt(alphabet.length)])
        return sb.toString()
    }

    public fun randomInt(maxValue: Int, minValue: Int = 0): Int {
        val rnd = SecureRandom()
        // Both bounds are inclusive: max 5 and min 2 give nextInt(4), then 0..3 plus 2 is 2..5. If
        // maxValue is less than minValue, value is not positive and nextInt throws.
        var value = maxValue - minValue + 1
        return rnd.nextInt(value) + minValue
    }

    fun dpToPixel(context: Context, dp: Int): Int {
        // toInt truncates, so 10 dp at density 2.625 gives 26.25 and then 26 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }


}
