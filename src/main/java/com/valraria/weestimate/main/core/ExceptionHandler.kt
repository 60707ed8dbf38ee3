/*
 * Reports errors and crashes by posting them as JSON log messages to the server, each on its own
 * background thread. An exception becomes a stack-trace string with a level, then goes through
 * sendStringLog to sendErrorLog, which builds the payload, adds device details from fillDeviceInfo
 * and posts it. The crash handler returned by invoke sends the crash and waits for that post
 * through a per-thread record of the last sender thread. It then passes the crash to the handler
 * that was installed before it.
 */
package com.valraria.weestimate.main.core

import android.content.Context
import android.os.Build
import android.util.Log
import com.valraria.weestimate.main.helpers.Consts
import com.valraria.weestimate.main.helpers.FilterExceptions
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.LogLevel
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object ExceptionHandler {

    /**
     * Holds, for each calling thread, the sender thread most recently started from it, so the
     * crash handler joins only its own post.
     */
    private val lastSendThread = ThreadLocal<Thread?>()

    /**
     * Logs to Logcat, then sends the full stack trace. Exceptions for which
     * FilterExceptions.isInternetException is true are sent as Warning whatever level was asked
     * for. Any failure is caught, so reporting never throws into the caller.
     */
    fun sendException(context: Context, exc: Exception, logLevel: LogLevel = LogLevel.Error) {
        try {
            Log.e("WeEstimate", "", exc)
            val sw = StringWriter()
            exc.printStackTrace(PrintWriter(sw))
            var level = logLevel
            if (FilterExceptions.isInternetException(exc))
                level = LogLevel.Warning
            sendStringLog(context, sw.toString(), level)
        } catch (ignored: Exception) {
            Log.wtf("WeEstimate", "", ignored)
        }
    }

    fun processException(context: Context, exc: Exception, logLevel: LogLevel = LogLevel.Error) =
        sendException(context, exc, logLevel)

    fun putString(context: Context, message: String, logLevel: LogLevel) =
        sendStringLog(context, message, logLevel)

    /**
     * Sends a log whose body and level are already strings (as ExceptionService receives them).
     */
    fun sendException(context: Context, body: String?, logLevel: String?) =
        sendErrorLog(context, body, logLevel)

    /**
     * The uncaught-exception handler that ApplicationEx installs as ExceptionHandler(context): it
     * sends the crash as an Error log, then hands it on to the handler that was set before.
     */
    operator fun invoke(context: Context): Thread.UncaughtExceptionHandler {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        return Thread.UncaughtExceptionHandler { thread, throwable ->
            lastSendThread.set(null)
            // Throwables that are not Exceptions, such as Errors, are wrapped so that the same
            // path can send them.
            sendException(context, throwable as? Exception ?: Exception(throwable))
            try {
                lastSendThread.get()?.join()
            } catch (ignored: InterruptedException) {
            }
            lastSendThread.set(null)
            // previous was captured when invoke ran, so a handler installed later is not chained.
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun sendStringLog(context: Context, message: String, logLevel: LogLevel) {
        try {
            sendErrorLog(context, message, logLevel.toString())
        } catch (ignored: Exception) {
            Log.wtf("WeEstimate", "", ignored)
        }
    }

    private fun sendErrorLog(context: Context, body: String?, logLevel: String?) {
        // The post runs on a new thread because Android forbids network calls on the main thread.
        // Only the uncaught-exception handler waits for the thread, so other logs can be lost if
        // the process ends first.
        val t = Thread {
            try {
                val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)

                val logMessage = JSONObject()
                // A null level becomes "Error" and a null body becomes "Null error". The message
                // goes inside a one-element array under "data".
                logMessage.put("logLevel", logLevel ?: "Error")
                logMessage.put("date", sdf.format(Date()))
                logMessage.put("body", body ?: "Null error")

                val messages = JSONArray()
                messages.put(logMessage)

                val request = JSONObject()
                request.put("request", "AddMessages")
                request.put("apiVersion", "2")
                request.put("data", messages)

                fillDeviceInfo(request, context)

                val url = WeServerRequest.BaseServerUrl + WeServerRequest.ReceiveLogs
                NetworkTools.httpPostJson(url, request.toString())

            } catch (ignored: Exception) {
                Log.wtf("WeEstimate", "", ignored)
            }
        }
        t.start()
        // The thread is recorded on the caller's thread, which is the ThreadLocal slot the crash
        // handler reads after its own send.
        lastSendThread.set(t)
    }

    private fun fillDeviceInfo(json: JSONObject, context: Context) {
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
        json.put("modelName", Helpers.getDeviceModel())
        json.put("appVersion", Consts.AppVersion)
        json.put("osVersion", Build.VERSION.SDK_INT)
        json.put("serial", SettingTool.getDeviceSerial(context))
        // "lastDate" is the send time, in the same pattern as the message date.
        json.put("lastDate", sdf.format(Date()))
        json.put("accountId", SettingTool.getAccountCode(context))
        json.put("deviceOS", "Android")
    }
}
