/*
 * Installs ExceptionHandler as the default handler for uncaught exceptions on every thread as soon
 * as the application is created.
 */
package com.valraria.weestimate

import androidx.multidex.MultiDexApplication

import com.valraria.weestimate.main.core.ExceptionHandler

class ApplicationEx : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(this))
    }
}
