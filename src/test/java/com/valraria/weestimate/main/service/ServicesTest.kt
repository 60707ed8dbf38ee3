/*
 * Tests the background services and error reporting against the CoreServer rule. HistoryService
 * fetches job numbers for sent estimates, RecognitionService reads a plate from a photo, and
 * ExceptionService, ExceptionHandler and the default uncaught-exception handler send logs to the
 * server. Each service is built with Robolectric and started by hand. Its result is then awaited
 * through the broadcast it sends or through the logs the server received. Tests check which
 * estimates, accounts and log levels reach the server.
 */
package com.valraria.weestimate.main.service

import android.content.Intent
import com.valraria.weestimate.main.CoreServer
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.upload.UploadMethods
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule val srv = CoreServer()
    private val ctx get() = srv.ctx

    /**
     * Collects the broadcasts the application has sent so far with the given action.
     */
    private fun broadcasts(action: String) = shadowOf(srv.ctx as android.app.Application).broadcastIntents.filter { it.action == action }

    /**
     * Sends the estimate's metadata with an empty media list, then stores it in history.
     * createDate is moved back by daysOld days.
     */
    private fun sentEstimate(reg: String, daysOld: Long = 0): UEstimate {
        val est = UEstimate().apply {
            carRegNum = reg
            jobNumber = "000"
            createDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld)
        }
        UploadMethods.sendMetaData(ctx, est, emptyList())
        HistoryX.saveEstimate(ctx, est, EstHistoryType.HISTORY)
        return est
    }

    @Test
    fun historyServiceFetchesJobNumbersOfRecentSentEstimates() {
        srv.settings("AccountCode" to "REPAIR9")
        val recent = sentEstimate("NEW1")
        val old = sentEstimate("OLD1", daysOld = 5)
        val unknown = UEstimate().apply { carRegNum = "NONE"; jobNumber = "000" }
        HistoryX.saveEstimate(ctx, unknown, EstHistoryType.HISTORY)

        // create() then startCommand runs the service the way the system starts it.
        Robolectric.buildIntentService(HistoryService::class.java, HistoryService.newIntent(ctx)).create().startCommand(0, 1)
        // The UPDATE_HISTORY broadcast marks the end of the service's work.
        srv.waitFor { broadcasts(HistoryService.UPDATE_HISTORY).isNotEmpty() }

        // Only the recent sent estimate gets job number "88". The 5-day-old one and the one never
        // sent keep "000".
        assertEquals("88", HistoryX.getEstimate(ctx, recent.id)!!.jobNumber)
        assertEquals("000", HistoryX.getEstimate(ctx, old.id)!!.jobNumber)
        assertEquals("000", HistoryX.getEstimate(ctx, unknown.id)!!.jobNumber)
    }

    private fun recognize(fileName: String): Intent {
        // The file holds plain text rather than an image; the tests expect different replies for
        // different file names.
        val photo = File(FileHelpers.getFilesFolder(ctx), fileName).apply { writeText("jpeg") }
        Robolectric.buildIntentService(RecognitionService::class.java,
            RecognitionService.newIntent(ctx, photo.path, false)).create().startCommand(0, 1)
        srv.waitFor { broadcasts(RecognitionService.RECOGNITION_NUMBER).isNotEmpty() }
        // single() fails if more than one result was broadcast, so tests clear the broadcasts
        // between runs.
        return broadcasts(RecognitionService.RECOGNITION_NUMBER).single()
    }

    @Test
    fun recognitionReadsThePlateOfThePhoto() {
        srv.settings("AccountCode" to "REPAIR9")
        assertEquals("QX42HB", RecognitionService.getResponse(recognize("IMG_reg.jpg")).firstStr)
    }

    @Test
    fun recognitionWithoutAPlateOrForAnUnknownAccount() {
        srv.settings("AccountCode" to "REPAIR9")
        val none = RecognitionService.getResponse(recognize("IMG_other.jpg"))
        assertEquals("", none.firstStr)
        // secondStr holds the raw reply, whose plate field is empty when no plate was found.
        assertTrue(none.secondStr.contains("\"plate\":\"\""))

        // Clears the earlier result so that single() in the next run sees only the new broadcast.
        shadowOf(srv.ctx as android.app.Application).clearBroadcastIntents()
        srv.settings("AccountCode" to "NOBODY")
        assertEquals("Unknown account", RecognitionService.getResponse(recognize("IMG_reg.jpg")).thirdStr)
    }

    @Test
    fun errorLogsReachTheServer() {
        srv.settings("AccountCode" to "REPAIR9")
        Robolectric.buildIntentService(ExceptionService::class.java,
            ExceptionService.newIntent(ctx, "queued report", "Info")).create().startCommand(0, 1)
        // An UnknownHostException sent here is expected to arrive at Warning level, while the
        // plain note arrives at Error and the queued report at Info.
        ExceptionHandler.processException(ctx, UnknownHostException("Unable to resolve host x"))
        ExceptionHandler.putString(ctx, "plain note", com.valraria.weestimate.main.types.LogLevel.Error)

        val levels = mutableMapOf<String, String>()
        srv.waitFor {
            // Logs are keyed by the first line of their body. For the exception that line is its
            // toString(): class name, colon, message.
            srv.logs().associateTo(levels) { it.getString("body").lineSequence().first() to it.getString("logLevel") }
            levels.keys.containsAll(listOf("queued report", "plain note", "java.net.UnknownHostException: Unable to resolve host x"))
        }
        assertEquals("Info", levels["queued report"])
        assertEquals("Warning", levels["java.net.UnknownHostException: Unable to resolve host x"])
        assertEquals("Error", levels["plain note"])
        // Each log carries the stored account code as accountId.
        assertEquals("REPAIR9", srv.logs().first { it.getString("body") == "plain note" }.getString("accountId"))
    }

    @Test
    fun uncaughtExceptionsAreReported() {
        // The !! makes the test fail if the app installed no default handler.
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("crash in worker"))
        srv.waitFor { srv.logs().any { it.getString("body").contains("crash in worker") } }
    }
}
