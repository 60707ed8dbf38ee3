/*
 * A worker that refreshes server data through ServerData.updateServerDataSilent, reporting failure
 * when any exception escapes the update; WorkersStarter schedules it both periodically and as a
 * one-time request.
 */
package com.valraria.weestimate.main.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.valraria.weestimate.main.core.ServerData

class ServerDataUpdateWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val context = applicationContext
        try {
            ServerData.updateServerDataSilent(context)
        } catch (ex: Exception){
            // Something went wrong
            return Result.failure()
        }
        // Indicate whether the task finished successfully with the Result
        return Result.success()
    }
}
