/*
 * Tests estimate storage in HistoryX, the daily cleanup in HistoryClean and the one-time Migration
 * of legacy rows, all against a real database and real photo files. est() builds estimates with
 * distinct creation times and can add a photo file. Tests save these estimates and then read back
 * lists, single rows and file existence. They check filtering by history type and custom mode,
 * that a repeated save updates the same row, whether a delete removes the photo files, the age and
 * once-a-day rules of the cleanup, and the conversion of legacy JSON.
 */
package com.valraria.weestimate.main.history

import android.content.Context
import androidx.preference.PreferenceManager
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateModel
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.UEstimate
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.valraria.weestimate.main.CoreServer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryXTest {
    @get:Rule val srv = CoreServer()
    private val ctx: Context get() = srv.ctx

    /**
     * Counts the estimates built so far in a test; each new one is moved a further second into the
     * past.
     */
    private var made = 0

    // Each estimate gets its own second, so its own photo folder
    private fun est(reg: String, withFile: Boolean = false) = UEstimate().apply {
        carRegNum = reg
        // The counter is increased before use, so the first estimate is 1000 ms older than now and
        // the second 2000 ms.
        createDate -= 1000L * ++made
        jobNumber = "000"
        if (withFile) {
            val dir = FileHelpers.getEstimatePath(ctx, this).apply { mkdirs() }
            val f = File(dir, "IMG_1.jpg").apply { writeText("jpeg") }
            mediaFiles.add(MediaFile(f.path, false, false, true))
        }
    }

    @Test
    fun savesAndListsByTypeAndMode() {
        val unsent = est("AAA111")
        val sent = est("BBB222")
        HistoryX.saveEstimate(ctx, unsent, EstHistoryType.UNSENT)
        HistoryX.saveEstimate(ctx, sent, EstHistoryType.HISTORY)
        // CCC333 is saved while custom mode is on. The lists below leave it out once the mode is
        // off, but getAllEstimates still counts it, so only getEstimates filters by the current
        // mode.
        SettingTool.setBoolSetting(ctx, "IsCustomMode", true)
        HistoryX.saveEstimate(ctx, est("CCC333"), EstHistoryType.UNSENT)
        SettingTool.setBoolSetting(ctx, "IsCustomMode", false)

        assertEquals(listOf("AAA111"), HistoryX.getEstimates(ctx, EstHistoryType.UNSENT).map { it.carRegNum })
        assertEquals(listOf("BBB222"), HistoryX.getEstimates(ctx, EstHistoryType.HISTORY).map { it.carRegNum })
        assertEquals(3, HistoryX.getAllEstimates(ctx).size)
        val desc = HistoryX.getEstimateDescs(ctx, EstHistoryType.UNSENT).single()
        assertEquals(unsent.id, desc.id)
        // The description includes the registration and ends with the history type's name.
        assertTrue(desc.est_desc.contains("AAA111") && desc.est_desc.endsWith("UNSENT"))

        // Saving again updates the same row; sending moves it to the history
        unsent.jobNumber = "J42"
        HistoryX.saveEstimate(ctx, unsent, EstHistoryType.HISTORY)
        assertEquals("J42", HistoryX.getEstimate(ctx, unsent.id)!!.jobNumber)
        assertTrue(HistoryX.getEstimates(ctx, EstHistoryType.UNSENT).isEmpty())
        // The total stays at 3: the second save updated the existing row instead of adding one.
        assertEquals(3, HistoryX.getAllEstimates(ctx).size)
    }

    @Test
    fun deleteRemovesFilesUnlessTheCallerCleanedThem() {
        val a = est("AAA111", withFile = true)
        val b = est("BBB222", withFile = true)
        HistoryX.saveEstimate(ctx, a, EstHistoryType.UNSENT)
        HistoryX.saveEstimate(ctx, b, EstHistoryType.UNSENT)

        HistoryX.deleteEstimate(ctx, a.id)
        // Passing false keeps the photo files; the default call deletes them along with the row.
        HistoryX.deleteEstimate(ctx, b.id, false)

        assertNull(HistoryX.getEstimate(ctx, a.id))
        assertNull(HistoryX.getEstimate(ctx, b.id))
        assertFalse(File(a.mediaFiles[0].filePath).exists())
        assertTrue(File(b.mediaFiles[0].filePath).exists())
    }

    @Test
    fun cleanRemovesOldSentEstimatesOnceADay() {
        val now = System.currentTimeMillis()
        val oldSent = est("OLD1", withFile = true)
        val newSent = est("NEW1")
        val oldUnsent = est("OLD2")
        // The first flag is false for the two sent estimates and true for the unsent one. The
        // timestamp moves each save back by the given number of days.
        HistoryX.saveEstimate(ctx, oldSent, false, false, now - TimeUnit.DAYS.toMillis(31))
        HistoryX.saveEstimate(ctx, newSent, false, false, now - TimeUnit.DAYS.toMillis(2))
        HistoryX.saveEstimate(ctx, oldUnsent, true, false, now - TimeUnit.DAYS.toMillis(60))

        // Only the 31-day-old sent estimate and its photo go. The 2-day-old one is too recent, and
        // the 60-day-old one is kept because it is unsent.
        HistoryClean.clearEstimatesLauncher(ctx)

        assertNull(HistoryX.getEstimate(ctx, oldSent.id))
        assertFalse(File(oldSent.mediaFiles[0].filePath).exists())
        assertNotNull(HistoryX.getEstimate(ctx, newSent.id))
        assertNotNull(HistoryX.getEstimate(ctx, oldUnsent.id))

        val another = est("OLD3")
        HistoryX.saveEstimate(ctx, another, false, false, now - TimeUnit.DAYS.toMillis(40))
        // A second run on the same day removes nothing, even though this sent estimate is 40 days
        // old.
        HistoryClean.clearEstimatesLauncher(ctx)
        assertNotNull(HistoryX.getEstimate(ctx, another.id))
    }

    @Test
    fun migrationConvertsLegacyEstimatesAndDropsBrokenOnes() {
        // The legacy format names fields differently: mediaItems with mediaUrl become media files,
        // and serverId, metadata and uploadFail carry over.
        val legacy = """{"serverId": 77, "carRegNum": "LEG123", "jobNumber": "9", "uniqueDate": 1600000000000,
            "uploadFail": true, "retryNumber": 1, "metadata": {"claim_number_const": "C-5"},
            "mediaItems": [{"mediaUrl": "/data/photos/IMG_1.jpg", "isCompressed": true}], "videoItems": []}"""
        // saveEstModel returns the row id; the migrated estimate is then read back under that same
        // id.
        val legacyId = HistoryDbAccess.saveEstModel(ctx, EstimateModel(-1, "x", legacy, 5L, false, true))
        val brokenId = HistoryDbAccess.saveEstModel(ctx, EstimateModel(-1, "y", "{not json", 6L, false, true))

        Migration.migrate(ctx)

        val est = HistoryX.getEstimate(ctx, legacyId)!!
        assertEquals("LEG123", est.carRegNum)
        assertEquals(77L, est.serverId)
        assertEquals("C-5", est.metadata["claim_number_const"])
        assertEquals("/data/photos/IMG_1.jpg", est.mediaFiles.single().filePath)
        assertTrue(est.uploadFail)
        // The migrated estimate counts as unsent.
        assertEquals(1, HistoryX.getEstimates(ctx, EstHistoryType.UNSENT).size)
        // The row whose JSON cannot be parsed is deleted instead of being kept in a broken state.
        assertNull(HistoryDbAccess.getEstModel(ctx, brokenId))
        // Migration records the value "1" under MIGRATE_KEY once it has run.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(ctx).getString(Migration.MIGRATE_KEY, ""))
    }
}
