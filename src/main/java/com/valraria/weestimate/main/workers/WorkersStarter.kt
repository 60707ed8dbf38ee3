/*
 * Schedules the app's background workers with WorkManager. startAllWorkers always enqueues the
 * 30-minute server data update, and it enqueues the hourly auto-send only when the IsAutoSend
 * setting is on. Both are unique periodic requests that need a network connection.
 * updateServerDataOnce adds a single extra update run that is also bound to the network.
 */
package com.valraria.weestimate.main.workers

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.valraria.weestimate.main.core.SettingTool

import java.util.concurrent.TimeUnit

object WorkersStarter {
    private const val AUTO_SEND_TAG = "AutoSent"
    private const val UPDATE_SERVER_DATA_TAG = "UpdateServerData"

    fun startAllWorkers(context: Context){
        startServerDataUpdateWorker(context)
        // Nothing here cancels an auto-send job that is already enqueued, but AutoSendWorker
        // checks the setting itself and returns early when it is off.
        if(SettingTool.getBoolSetting(context, "IsAutoSend"))
            startAutoSendWorker(context)
    }

    private fun startAutoSendWorker(context: Context) {
        val autoSendConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val autoSendWorkRequest =
            PeriodicWorkRequestBuilder<AutoSendWorker>(1, TimeUnit.HOURS).setConstraints(
                autoSendConstraints
            ).build()

        val wm = WorkManager.getInstance(context)
        // keep - do not start again
        wm.enqueueUniquePeriodicWork(
            AUTO_SEND_TAG,
            ExistingPeriodicWorkPolicy.KEEP,
            autoSendWorkRequest
        )
    }

    private fun startServerDataUpdateWorker(context: Context) {
        val updateDataConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val updateDataWorkRequest =
            PeriodicWorkRequestBuilder<ServerDataUpdateWorker>(
                30,
                TimeUnit.MINUTES
            ).setConstraints(
                updateDataConstraints
            ).build()

        val wm = WorkManager.getInstance(context)
        // keep - do not start again
        wm.enqueueUniquePeriodicWork(
            UPDATE_SERVER_DATA_TAG,
            ExistingPeriodicWorkPolicy.KEEP,
            updateDataWorkRequest
        )
    }

    // Force to call update silently once
    fun updateServerDataOnce(context: Context) {
        val updateDataConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val updateDataWorkRequest =
            OneTimeWorkRequestBuilder<ServerDataUpdateWorker>().setConstraints(
                updateDataConstraints
            ).build()

        val wm = WorkManager.getInstance(context)
        // A plain enqueue with no unique name, so each call adds another run even while one is
        // pending.
        wm.enqueue(updateDataWorkRequest)
    }


}
