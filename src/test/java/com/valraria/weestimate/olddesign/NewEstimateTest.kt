/*
 * Tests the new estimate screen opened from the repair home. fill() types every field and ticks
 * the ORM box, and sending is checked through the estimate stored under the EstId that
 * UploadViewActivity receives. Other tests cover the required registration, sending to
 * PtPartsUploadActivity first, photos from AltCamera added back by estimate id, and photos from
 * the system picker. For the system picker, the nested PickedPhotos provider serves one JPEG under
 * the authority "picked.photos".
 */
package com.valraria.weestimate.olddesign

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.valraria.weestimate.main.AltCamera
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** A new estimate from the repair home. */
@RunWith(RobolectricTestRunner::class)
class NewEstimateTest : EstimateTestBase() {

    /**
     * Signs in as DEMO1, the repair account, so the repair home opens.
     */
    private fun newEstimate(): NewEstimateActivity {
        account()
        val home = home(MainRepairActivity::class.java)
        home.findViewById<View>(R.id.btnNew).performClick()
        return open(NewEstimateActivity::class.java, next(home, NewEstimateActivity::class.java))
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private fun NewEstimateActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun NewEstimateActivity.fill() {
        type(R.id.etVehicle, "XYZ789")
        type(R.id.etName, "Jo Bloggs")
        type(R.id.etAddress, "1 Queen St")
        type(R.id.etPhone, "021555")
        type(R.id.etClaim, "CL-42")
        type(R.id.etEmail, "jo@example.com")
        type(R.id.etMessage, "Rear bumper")
        // The ORM box is what sets isOrmUpload on the stored estimate.
        findViewById<CheckBox>(R.id.checkUploadORM).isChecked = true
    }

    @Test
    fun fieldsAreKeptInTheEstimateSentToUpload() {
        val screen = newEstimate()
        screen.fill()
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        val upload = next(screen, UploadViewActivity::class.java)
        val est = HistoryX.getEstimate(app, upload.getLongExtra("EstId", -1))!!
        assertEquals("XYZ789", est.carRegNum)
        assertEquals("Rear bumper", est.estMessage)
        assertTrue(est.isOrmUpload)
        // created_by_const is filtered out because its value does not come from these fields. Each
        // form field is stored under its own *_const key.
        assertEquals(mapOf("customer_name_const" to "Jo Bloggs", "address_const" to "1 Queen St",
            "phone_number_const" to "021555", "claim_number_const" to "CL-42", "email_address_const" to "jo@example.com"),
            est.metadata.filterKeys { it != "created_by_const" })
    }

    @Test
    fun theRegistrationIsRequiredBeforeSend() {
        val screen = newEstimate()
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        idle()
        assertNull(shadowOf(screen).nextStartedActivity)
        // Without a registration, send shows this toast and starts nothing.
        assertEquals("Please enter Vehicle Registration Number", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePartsRequestBoxSendsToPartsTraderFirst() {
        val screen = newEstimate()
        screen.fill()
        // With the parts request box ticked, send opens PtPartsUploadActivity first, passing
        // registration, claim number and customer name as extras.
        screen.findViewById<CheckBox>(R.id.checkUploadPTRequest).isChecked = true
        screen.findViewById<View>(R.id.btnSendPhotos).performClick()
        val parts = next(screen, PtPartsUploadActivity::class.java)
        assertEquals("XYZ789", parts.getStringExtra("RegistrationNumber"))
        assertEquals("CL-42", parts.getStringExtra("ClaimNumber"))
        assertEquals("Jo Bloggs", parts.getStringExtra("CustomerName"))
        // A successful parts request goes on to the upload.
        shadowOf(screen).receiveResult(parts, Activity.RESULT_OK, Intent())
        next(screen, UploadViewActivity::class.java)
    }

    @Test
    fun photosComeFromTheCameraAndAreShown() {
        val screen = newEstimate()
        screen.type(R.id.etVehicle, "XYZ789")
        screen.findViewById<View>(R.id.btnCapturePhoto).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Item 0 of the photo source dialog starts AltCamera.
        shadowOf(dialog).clickOnItem(0)
        val camera = next(screen, AltCamera::class.java)
        val estId = camera.getLongExtra("com.valraria.weestimate.main.ui.est_id", -1)
        // The camera stores its photo in the estimate by id.
        val est = HistoryX.getEstimate(app, estId)!!
        // Does what the camera does: adds a JPEG to the estimate found by id and saves it as
        // UNSENT.
        est.addMediaFile(app, jpeg(File(app.filesDir, "test-photos/IMG_cam.jpg")))
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, Intent())
        // Idles after the result so that the screen can reload the estimate and show the
        // view-photos button.
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnViewPhotos).visibility)
        assertEquals("XYZ789", screen.findViewById<EditText>(R.id.etVehicle).text.toString())
        screen.findViewById<View>(R.id.btnViewPhotos).performClick()
        next(screen, com.valraria.customgallery.PhotoGalleryActivity::class.java)
        screen.findViewById<View>(R.id.btnCaptureVideo).performClick()
        idle()
        // The video button starts the picker by action, not by class name.
        assertEquals("com.valraria.weestimate.media_picker.ACTION_CAPTURE_VIDEO", shadowOf(screen).nextStartedActivity.action)
    }

    /** The system photo picker's side: a document provider that serves one picked photo. */
    class PickedPhotos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri and all query arguments and returns one row: the name "picked.jpg" and
         * the real length of the file.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val c = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            c.addRow(arrayOf<Any>("picked.jpg", photo.length()))
            return c
        }
        /**
         * Every uri opens the same file, read only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are not supported: insert gives null, and delete and update report no rows
         * changed.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * Must be set before any query or open, or reading the lateinit field throws.
         */
        companion object { lateinit var photo: File }
    }

    @Test
    fun photosComeFromTheSystemPicker() {
        PickedPhotos.photo = File(jpeg(File(app.cacheDir, "picked.jpg")))
        // Registers the provider under "picked.photos", so the content uri below resolves to it.
        Robolectric.setupContentProvider(PickedPhotos::class.java, "picked.photos")
        val screen = newEstimate()
        screen.type(R.id.etVehicle, "XYZ789")
        screen.findViewById<View>(R.id.btnCapturePhoto).performClick()
        // Item 1 of the same dialog starts the system picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        val picker = shadowOf(screen).nextStartedActivityForResult
        val uri = Uri.parse("content://picked.photos/1")
        val data = Intent().setData(uri)
        // The uri is set both as data and in clipData, so the screen finds it whichever one it
        // reads.
        data.clipData = ClipData.newRawUri(null, uri)
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, data)
        // The copy runs off the main thread; the send button turning visible marks that it is
        // done.
        waitFor("picked photo") { screen.findViewById<View>(R.id.btnSendPhotos).visibility == View.VISIBLE }
        val stored = HistoryX.getEstimates(app, EstHistoryType.UNSENT).single()
        assertEquals(1, stored.mediaFiles.size)
        // The stored path must point to an existing file, not only be recorded in the estimate.
        assertTrue(File(stored.mediaFiles[0].filePath).exists())
    }
}
