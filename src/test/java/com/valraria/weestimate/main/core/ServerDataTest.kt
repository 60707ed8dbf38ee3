/*
 * Tests ServerData's refresh and account check against the CoreServer rule, which supplies the
 * context, the stored settings and the server's replies. The account code and app password decide
 * the reply: in these tests "acme7" with "s3cret" is accepted and returns two templates, while a
 * wrong password is refused. Each test checks what a refresh stores and what a refusal leaves in
 * place.
 */
package com.valraria.weestimate.main.core

import android.util.Log
import com.valraria.weestimate.main.CoreServer
import com.valraria.weestimate.main.helpers.PolicyMan
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServerDataTest {
    @get:Rule val srv = CoreServer()
    private val ctx get() = srv.ctx

    @Test
    fun refreshStoresTemplatesStagesNewsAndPolicies() {
        srv.settings("AccountCode" to "acme7", "AppPassword" to "s3cret")

        // True means the refresh succeeded; the refused-account test shows false when the server
        // says no.
        assertTrue(ServerData.updateServerDataSilent(ctx))

        // The account code is stored in lower case here; the templates come back in the server's
        // order.
        assertEquals(listOf("unit", "bay"), ServerData.getMetaTpls(ctx).map { it.name })
        assertEquals(listOf("Door"), ServerData.getPhotoStages(ctx).map { it.shortDesc })
        assertEquals(listOf("Depot closed Friday"), ServerData.getNews(ctx).map { it.run_line })
        assertTrue(PolicyMan.getBool(ctx, PolicyMan.deletePhotosKey))
        // Reading the data files back sent no error log (ExceptionHandler logs each one it sends as an error).
        assertEquals(emptyList<Throwable>(), ShadowLog.getLogsForTag("WeEstimate").filter { it.type == Log.ERROR }.map { it.throwable })
    }

    @Test
    fun refusedAccountFailsAndKeepsStoredData() {
        srv.settings("AccountCode" to "REPAIR9", "AppPassword" to "")
        // The first refresh stores this account's data, so the later refused refresh can be
        // checked for keeping it.
        assertTrue(ServerData.updateServerDataSilent(ctx))

        srv.settings("AccountCode" to "REPAIR9", "AppPassword" to "wrong")
        // A refused refresh must return false and leave the photo stages from the first refresh
        // unchanged.
        assertFalse(ServerData.updateServerDataSilent(ctx))
        assertEquals(listOf("Nose", "Tail"), ServerData.getPhotoStages(ctx).map { it.shortDesc })
    }

    @Test
    fun unchangedNewsKeepTheTickerPosition() {
        srv.settings("AccountCode" to "REPAIR9")
        ServerData.updateServerDataSilent(ctx)
        val param = ServerData.getNewsParam(ctx)
        // Ticker position 3 is saved and must survive a second refresh that brings the same single
        // news item.
        param.cur_pos = 3
        ServerData.saveNewsParam(ctx, param)

        ServerData.updateServerDataSilent(ctx)

        assertEquals(3, ServerData.getNewsParam(ctx).cur_pos)
        assertEquals(1, ServerData.getNews(ctx).size)
    }

    @Test
    fun smartAccountCheckReturnsSettingsOrTheServersError() {
        var reply: JSONObject? = null
        // The error callback throws, so this first check is expected to succeed. The reply carries
        // the account's settings.
        ServerData.smartAccountCheck(ctx, "ACME7", "s3cret", { reply = it }, { throw it })
        srv.waitFor { reply != null }
        assertTrue(reply!!.getBoolean("isCustomMode"))
        assertEquals("au", reply!!.getString("country"))
        // A successful check also stores the account's two templates as a side effect.
        assertEquals(2, ServerData.getMetaTpls(ctx).size)

        var error: Exception? = null
        ServerData.smartAccountCheck(ctx, "ACME7", "nope", { reply = it }, { error = it })
        srv.waitFor { error != null }
        // A refused check reports the server's message through the error callback.
        assertEquals("Invalid account code or app password", error!!.message)
    }
}
