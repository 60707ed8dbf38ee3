/*
 * Passes an error report to ExceptionHandler on the IntentService worker thread instead of the
 * caller's thread. Callers build the Intent with newIntent, which stores the message and log level
 * as extras, and onHandleIntent reads them back. Exceptions raised while handling, including a
 * null intent, are only written to Logcat.
 */
package com.valraria.weestimate.main.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log

import com.valraria.weestimate.main.core.ExceptionHandler

class ExceptionService : IntentService("ExceptionService") {

    override fun onHandleIntent(intent: Intent?) {

        try {
            if (intent == null) throw Exception("Null intent")
            val body = intent.getStringExtra(ERROR_BODY)
            val logLevel = intent.getStringExtra(LOG_LEVEL)

            // newIntent accepts a null message, and in that case nothing is sent and nothing is
            // logged.
            if (body != null && logLevel != null) ExceptionHandler.sendException(this, body, logLevel)
        } catch (e: Exception) {
            Log.e("WeEstimate", "", e)
        }
    }

    companion object {
        private const val ERROR_BODY = "com.valraria.weestimate.main.service.exceptionservice.error_body"
        private const val LOG_LEVEL = "com.valraria.weestimate.main.service.exceptionservice.log_level"

        fun newIntent(context: Context, message: String?, logLevel: String) : Intent {
            val intent = Intent(context, ExceptionService::class.java)
            intent.putExtra(ERROR_BODY, message)
            intent.putExtra(LOG_LEVEL, logLevel)

            return intent
        }

    }
}
