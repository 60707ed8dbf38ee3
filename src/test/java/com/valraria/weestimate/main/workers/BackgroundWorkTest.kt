/*
 * Tests worker scheduling and the work of ServerDataUpdateWorker and AutoSendWorker against the
 * CoreServer rule. initWorkManager replaces WorkManager's instance so the test chooses the
 * executor that runs the workers. unsent() stores failed estimates with a photo, a retry count and
 * an age, and runAutoSend enqueues one AutoSendWorker and waits for it to finish. Tests then read
 * the history to see which estimates moved to HISTORY and which stayed UNSENT with a higher retry
 * count.
 */
package com.valraria.weestimate.main.workers

import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.valraria.weestimate.main.CoreServer
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.UEstimate
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    @get:Rule val srv = CoreServer()
    private val ctx get() = srv.ctx

    /**
     * The workers run on the given executor, while WorkManager's internal tasks get their own
     * single thread. setDelegate makes WorkManager.getInstance return this instance.
     */
    private fun initWorkManager(executor: Executor) {
        val config = Configuration.Builder().setExecutor(executor)
            .setTaskExecutor(Executors.newSingleThreadExecutor()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(ctx, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    /**
     * Stores an estimate as UNSENT with one photo whose text is its registration. daysOld moves
     * createDate back.
     */
    private fun unsent(reg: String, retries: Long = 0, daysOld: Long = 0, failed: Boolean = true) = UEstimate().apply {
        carRegNum = reg
        uploadFail = failed
        retryNumber = retries
        createDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld)
        val dir = FileHelpers.getEstimatePath(ctx, this).apply { mkdirs() }
        mediaFiles.add(MediaFile(File(dir, "IMG_$reg.jpg").apply { writeText(reg) }.path, false, false, true))
        HistoryX.saveEstimate(ctx, this, EstHistoryType.UNSENT)
    }

    private fun runAutoSend() {
        val request = OneTimeWorkRequestBuilder<AutoSendWorker>().build()
        val wm = WorkManager.getInstance(ctx)
        wm.enqueue(request)
        // isFinished is true for succeeded, failed or cancelled work; the wait allows up to 60 s.
        srv.waitFor(60000) { wm.getWorkInfoById(request.id).get()?.state?.isFinished == true }
    }

    @Test
    fun startAllWorkersSchedulesAutoSendOnlyWhenOn() {
        // An executor that runs nothing, so only the scheduling is checked and no worker runs.
        initWorkManager { }
        val wm = WorkManager.getInstance(ctx)
        WorkersStarter.startAllWorkers(ctx)
        // The server-data refresh is always scheduled under "UpdateServerData"; "AutoSent" is
        // scheduled only once IsAutoSend is on.
        assertEquals(1, wm.getWorkInfosForUniqueWork("UpdateServerData").get().size)
        assertTrue(wm.getWorkInfosForUniqueWork("AutoSent").get().isEmpty())

        srv.settings("IsAutoSend" to true)
        WorkersStarter.startAllWorkers(ctx)
        assertEquals(1, wm.getWorkInfosForUniqueWork("AutoSent").get().size)
    }

    @Test
    fun serverDataWorkerRefreshes() {
        initWorkManager(Executors.newSingleThreadExecutor())
        srv.settings("AccountCode" to "ACME7", "AppPassword" to "s3cret")
        val request = OneTimeWorkRequestBuilder<ServerDataUpdateWorker>().build()
        WorkManager.getInstance(ctx).enqueue(request)
        srv.waitFor { WorkManager.getInstance(ctx).getWorkInfoById(request.id).get()?.state?.isFinished == true }
        assertEquals(2, ServerData.getMetaTpls(ctx).size)
    }

    @Test
    fun autoSendResendsOnlyRecentFailuresWithRetriesLeft() {
        initWorkManager(Executors.newSingleThreadExecutor())
        srv.settings("AccountCode" to "REPAIR9", "IsAutoSend" to true)
        // Only DUE1 is sent: 2 retries at 2 days old passes, while 3 retries, 3 days old, or no
        // failure each keep an estimate unsent.
        val due = unsent("DUE1", retries = 2, daysOld = 2)
        val tooManyRetries = unsent("RETRY3", retries = 3)
        val tooOld = unsent("OLD3", daysOld = 3)
        val notFailed = unsent("KEEP", failed = false)

        runAutoSend()

        val sent = HistoryX.getEstimates(ctx, EstHistoryType.HISTORY).single()
        assertEquals(due.id, sent.id)
        // The sent estimate moves to history with a server id assigned.
        assertTrue(sent.serverId > 0)
        assertEquals(setOf(tooManyRetries.id, tooOld.id, notFailed.id),
            HistoryX.getEstimates(ctx, EstHistoryType.UNSENT).map { it.id }.toSet())
    }

    @Test
    fun failedAutoSendCountsARetry() {
        initWorkManager(Executors.newSingleThreadExecutor())
        srv.settings("AccountCode" to "ACME7", "AppPassword" to "wrong", "IsAutoSend" to true)
        val est = unsent("FAIL1", retries = 1)

        runAutoSend()

        val after = HistoryX.getEstimate(ctx, est.id)!!
        // The refused send raises the retry count from 1 to 2 and keeps the estimate in UNSENT.
        assertEquals(2L, after.retryNumber)
        assertEquals(listOf(est.id), HistoryX.getEstimates(ctx, EstHistoryType.UNSENT).map { it.id })
    }

    @Test
    fun autoSendOffSendsNothing() {
        initWorkManager(Executors.newSingleThreadExecutor())
        srv.settings("AccountCode" to "REPAIR9", "IsAutoSend" to false)
        unsent("OFF1")

        runAutoSend()

        // With IsAutoSend off, the worker sends nothing even though it was enqueued directly.
        assertTrue(HistoryX.getEstimates(ctx, EstHistoryType.HISTORY).isEmpty())
    }
}
