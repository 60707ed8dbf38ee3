/*
 * Lets the user draw on a DrawingView and stores the drawing as a signature PDF attached to an
 * estimate. The estimate id arrives in the extra set by newIntent, and without it the activity
 * finishes. The Next menu action runs createImage on a worker thread, which loads the estimate and
 * drops any earlier signature file. createPdf then writes the bitmap as a JPEG, passes it to
 * MediaFile for encoding, renames it to signature.pdf, puts it first in the media list and saves
 * the estimate as unsent. Success returns RESULT_OK; a failure is reported and shown in a dialog
 * that offers to leave or redraw.
 */
package com.valraria.weestimate.main

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.databinding.ActivityDrawingBinding
import com.valraria.weestimate.main.helpers.FileHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.MediaFile
import com.valraria.weestimate.main.types.MediaType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.main.ui.DrawingView
import java.io.File
import java.io.FileOutputStream

class DrawingActivity : AppCompatActivity() {

    // ===========================================
    // region Variables
    // ===========================================

    private lateinit var bind : ActivityDrawingBinding
    /**
     * -1 marks a missing id; onCreate closes the activity in that case.
     */
    private var mEstId :Long = -1
    private lateinit var mDrawingView : DrawingView

    // endregion

    // ===========================================
    // region Lifecycle
    // ===========================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = ActivityDrawingBinding.inflate(layoutInflater)
        setContentView(bind.root)
        setSupportActionBar(bind.appBarToolbar)

        mDrawingView = bind.drawingView

        mEstId = intent.getLongExtra(EXTRA_EST_ID, -1)
        // finish only schedules the close, which is harmless here because nothing follows in
        // onCreate.
        if (mEstId == -1L) finish()
    }

    // endregion

    // ===========================================
    // region Private
    // ===========================================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.drawing_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clear -> {
                // Wipes the canvas so the user can start the drawing again.
                mDrawingView.cleanBitmap()
                return true
            }
            R.id.action_next -> {
                createImage()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createImage() {
        val strWaiting = getString(R.string.wait_text)
        // Indeterminate and not cancelable, so the user cannot act until the worker dismisses it.
        val progress = ProgressDialog.show(this, null, strWaiting, true, false)
        // File and storage work runs off the main thread; dialogs and finish are posted back with
        // runOnUiThread.
        Thread(Runnable {
            try {
                val mEstimate = HistoryX.getEstimate(this, mEstId) ?: throw
                    Exception("Estimate not found: $mEstId")
                // createPdf runs only when checkFolder returns true; otherwise the cannot-create
                // message is thrown and shown in the error dialog.
                if (MediaFile.checkFolder(this, mEstimate)) {
                    // already a pdf in the folder? - remove it
                    var mediaFile = mEstimate.mediaFiles.firstOrNull { it.filePath.contains(SIGNATURE_FILE_NAME) }
                    if (mediaFile != null) {
                        File(mediaFile.filePath).delete()
                        mEstimate.mediaFiles.remove(mediaFile)
                    }
                    createPdf(mEstimate)
                    runOnUiThread {
                        progress.dismiss()
                        setResult(RESULT_OK)
                        finish()
                    }
                } else throw Exception(getString(R.string.cannot_create_pdf))
            } catch (ex: Exception) {
                // Every failure, including a missing estimate, lands here: it is reported and
                // shown, and the activity stays open so the user can retry.
                runOnUiThread {
                    progress.dismiss()
                    ExceptionHandler.sendException(this, ex)
                    showErrorDialog(ex.message)
                }
            }
        }).start()
    }

    /**
     * Order matters: the JPEG must exist before encoding, and the path is updated after the rename
     * so the second check and the saved entry both point at the PDF.
     */
    private fun createPdf(mEstimate :UEstimate) {
        // create jpg from canvas, encode to pdf add to mediaFiles, save settings
        val context = this
        val mediaPath = MediaFile.createMediaPath(context, mEstimate) ?: throw
            Exception(getString(R.string.cannot_create_pdf))
        val imageFile = File(mediaPath)
        val estPath = FileHelpers.getEstimatePath(context, mEstimate)
        val pdfFile = File(estPath, SIGNATURE_FILE_NAME)
        // get pdf backend file ready, encode it, rename, add to mEstimate, test it
        saveBitmap(imageFile)
        with (MediaFile(imageFile.absolutePath, MediaType.SCAN)) {
            if (!exists(context, mEstimate))
                throw Exception(getString(R.string.cannot_create_pdf))
            encodeFile(context, mEstimate)
            // The result of renameTo is not checked; the exists test below is what catches a
            // failed rename.
            File(filePath).renameTo(pdfFile)
            filePath = pdfFile.absolutePath
            // now test it
            if (!exists(context, mEstimate))
                throw Exception(getString(R.string.cannot_create_pdf))
            // add the pdf at the top of the media list
            mEstimate.mediaFiles.add(0, this)
            HistoryX.saveEstimate(context, mEstimate, EstHistoryType.UNSENT)
        }
    }

    private fun saveBitmap(file: File) {
        val bitmap = mDrawingView.drawingBitmap
        val os = FileOutputStream(file)
        try {
            // JPEG quality 90; the finally block closes the stream even if compress or flush
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
            os.flush()
        } finally {
            os.close()
        }
    }

    private fun showErrorDialog(strEx :String?) {
        // The message is the exception text, or "Error" when there is none, followed by a resource
        // suffix. The positive button closes without setting RESULT_OK, and the negative button
        // clears the canvas for another try.
        AlertDialog.Builder(this).setTitle(getString(R.string.exception_title))
            .setMessage((strEx ?: "Error") + getString(R.string.signature_error_dialog))
            .setPositiveButton(getString(R.string.send_btn)) { dialog, which ->
                finish()
            }.setNegativeButton(getString(R.string.try_again_btn)) { dialog, which ->
                mDrawingView.cleanBitmap()
            }.show()
    }

    // endregion

    // ===========================================
    // region Overrides
    // ===========================================

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed()
        return true
    }

    // endregion

    // ===========================================
    // region Statics
    // ===========================================

    companion object {
        private const val EXTRA_EST_ID = "com.valraria.weestimate.main.est_id"

        const val SIGNATURE_FILE_NAME = "signature.pdf"

        /**
         * Builds the only intent this activity accepts; without the id extra, onCreate finishes
         * straight away.
         */
        fun newIntent(context: Context, estId: Long): Intent {
            val intent = Intent(context, DrawingActivity::class.java)
            intent.putExtra(EXTRA_EST_ID, estId)
            return intent
        }
    }

    // endregion
}
