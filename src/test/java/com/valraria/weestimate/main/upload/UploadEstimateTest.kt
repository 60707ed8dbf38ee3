/*
 * Tests UploadEstimate's full upload path against the CoreServer rule, which stores what it
 * receives under srv.storage. estimate() creates photo files in the estimate's folder. upload()
 * runs uploadMain and waits for the listener's onSuccess or onError. Tests then check the serverId
 * assigned, the batch the server recorded and the external-service records under pt/ and orm/.
 * They cover slow-connection uploads, server refusals, unknown template fields that trigger a data
 * refresh, wrong credentials that skip the external upload, and missing credentials, which are
 * asked for in LoginDialogFragment through loginContext.
 */
package com.valraria.weestimate.main.upload

import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.CoreServer
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.LoginDialogFragment
import java.io.File
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadEstimateTest {
    @get:Rule val srv = CoreServer()
    private val ctx get() = srv.ctx

    /**
     * Each photo's text is "photo <name>", so a test can read an uploaded URL back and match it to
     * its file.
     */
    private fun estimate(vararg names: String) = UEstimate().apply {
        carRegNum = "KT55ZX"
        jobNumber = "000"
        val dir = FileHelpers.getEstimatePath(ctx, this).apply { mkdirs() }
        for (n in names) {
            val f = File(dir, n).apply { writeText("photo $n") }
            mediaFiles.add(MediaFile(f.path, false, false, true))
        }
    }

    /** Uploads through UploadEstimate; returns the error, or null on success. */
    private fun upload(est: UEstimate, setup: (UploadEstimate) -> Unit = {}): Exception? {
        var done = false
        var error: Exception? = null
        val uploader = UploadEstimate(ctx)
        uploader.setResultlistener(object : UploadEstimate.OnUploadListener {
            override fun onSuccess() { done = true }
            override fun onError(ex: Exception) { error = ex; done = true }
        })
        setup(uploader)
        uploader.uploadMain(est)
        srv.waitFor(30000) { done }
        return error
    }

    /**
     * Reads the batch the server stored under the estimate's serverId.
     */
    private fun batch(estId: Long) = JSONObject(File(srv.storage, "batches/$estId.json").readText())

    @Test
    fun uploadsPhotosThenTheBatch() {
        srv.settings("AccountCode" to "repair9", "Email" to "me@shop.test")
        val est = estimate("IMG_1.jpg", "IMG_2.jpg")

        assertNull(upload(est))

        // The batch is stored under the serverId the upload assigned, 501 here.
        assertEquals(501L, est.serverId)
        val sent = batch(501)
        assertEquals("KT55ZX", sent.getString("carReg"))
        val urls = sent.getJSONArray("mediaUrls")
        assertEquals(2, urls.length())
        // The second URL serves the second file's text, so the URLs follow the order of the media
        // files.
        assertEquals("photo IMG_2.jpg", URL(urls.getString(1)).readText())
    }

    @Test
    fun slowConnectionUploadsOneByOne() {
        srv.settings("AccountCode" to "REPAIR9", "IsSlowConnection" to true)
        val est = estimate("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg")

        assertNull(upload(est))

        // With slow connection on, photos go one at a time, but all three must still be in the
        // batch.
        assertEquals(3, batch(est.serverId).getJSONArray("mediaUrls").length())
    }

    @Test
    fun serverErrorReplyIsAnUploadError() {
        srv.settings("AccountCode" to "ACME7", "AppPassword" to "guess")
        val est = estimate("IMG_1.jpg")

        assertEquals("Invalid account code or app password", upload(est)?.message)
        // A refused upload leaves serverId at -1.
        assertEquals(-1L, est.serverId)
    }

    @Test
    fun unknownTemplateFieldRefreshesServerData() {
        srv.settings("AccountCode" to "ACME7", "AppPassword" to "s3cret")
        // Writes a local template list with a field named "lot" that the server does not know.
        File(FileHelpers.getFilesFolder(ctx), "custom_fields.json").writeText("""[{"id": 9, "name": "lot"}]""")
        val est = estimate("IMG_1.jpg").apply { metadata["lot"] = "17" }

        // Metadata using that field fails the upload with the updated-fields message, and the
        // server's template list replaces the local one.
        assertEquals(ctx.getString(R.string.updated_custom_fields), upload(est)?.message)
        assertEquals(listOf("unit", "bay"), ServerData.getMetaTpls(ctx).map { it.name })
    }

    @Test
    fun partsTraderUploadWaitsForTheTransfer() {
        srv.settings("AccountCode" to "REPAIR9", "PartsTraderLogin" to "tpu", "PartsTraderPassword" to "tpp")
        val est = estimate("IMG_1.jpg").apply { isPartsTraderUpload = true }

        assertNull(upload(est))

        // The transferred record sits under pt/ named by serverId and carries the stored user
        // name.
        val delivered = JSONObject(File(srv.storage, "pt/${est.serverId}.json").readText())
        assertEquals("tpu", delivered.getString("userName"))
    }

    @Test
    fun wrongOrMissingCredentialsSkipTheExternalUpload() {
        srv.settings("AccountCode" to "REPAIR9", "OrmLogin" to "omu", "OrmPassword" to "bad")
        // checkCredentials rejects the wrong password. The upload below still succeeds but writes
        // no orm/ record.
        assertFalse(UploadMethods.checkCredentials(ctx, com.valraria.weestimate.main.types.ServiceExtType.Orm))
        val est = estimate("IMG_1.jpg").apply { isOrmUpload = true }

        assertNull(upload(est))

        assertTrue(est.serverId > 0)
        assertFalse(File(srv.storage, "orm/${est.serverId}.json").exists())
    }

    @Test
    fun missingCredentialsAreAskedForInTheLoginDialog() {
        srv.settings("AccountCode" to "REPAIR9")
        // The activity is used as loginContext so the uploader has somewhere to show the login
        // dialog.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val est = estimate("IMG_1.jpg").apply { isOrmUpload = true }
        var dialog: LoginDialogFragment? = null
        var done = false

        val uploader = UploadEstimate(ctx)
        uploader.loginContext = activity
        uploader.setResultlistener(object : UploadEstimate.OnUploadListener {
            override fun onSuccess() { done = true }
            // Throwing here makes any upload error fail the test.
            override fun onError(ex: Exception) { throw ex }
        })
        uploader.uploadMain(est)
        // Polls until the dialog's fragment exists and its dialog is showing.
        srv.waitFor {
            dialog = activity.supportFragmentManager.findFragmentByTag("LoginDialogFragment") as LoginDialogFragment?
            dialog?.dialog?.isShowing == true
        }
        val alert = dialog!!.dialog as android.app.AlertDialog
        alert.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dialog_login)!!.editText!!.setText("omu")
        alert.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.dialog_password)!!.editText!!.setText("omp")
        // Confirming the dialog with login and password lets the upload continue.
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        srv.waitFor(30000) { done }

        // The login entered is stored in settings, and the Orm record is delivered.
        assertEquals("omu", SettingTool.getSetting(ctx, "OrmLogin"))
        assertTrue(File(srv.storage, "orm/${est.serverId}.json").exists())
    }
}
