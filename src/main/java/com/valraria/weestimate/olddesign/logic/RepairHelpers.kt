/*
 * Loads, copies, saves and deletes estimates for a repair screen and drives its photo and save
 * dialogs through the IPhotoTakeUi callbacks and the hosting Activity. loadEstimate runs first: it
 * returns the working estimate together with the id of the stored estimate it was copied from.
 * saveDialog later takes that id to decide which record is kept. HistoryX is the store that every
 * method reads from and writes to, and the UI's clear-photos flag links loadEstimate to
 * checkClearPhotos.
 */
package com.valraria.weestimate.olddesign.logic

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.helpers.EstimateHelpers
import com.valraria.weestimate.main.helpers.GenHelpers
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.olddesign.helpers.IPhotoTakeUi

class RepairHelpers(private val photoUi: IPhotoTakeUi, private val context: Activity) {
    //clear photos of the current estimate if requested by the ui
    fun checkClearPhotos(curEst: UEstimate) {
        if(photoUi.shouldClearPhotos()) {
            curEst.clean(context)
            // The flag is reset so the photos are cleared once per request.
            photoUi.setClearPhotos(false)
            photoUi.setSendBtnVisibility(false)
        }
    }

    /**
     * Returns the working estimate and the original id, or -1. With "EstId" in the bundle, the
     * stored estimate is returned as is with -1, and no copy is made. Otherwise the id comes from
     * the intent extra, and the estimate is cloned after its id is saved as the original. For
     * example, extra 42 gives a clone and 42. On any failure the error is reported and an alert is
     * shown. The pair still comes back, holding an empty UEstimate when loading failed.
     */
    fun loadEstimate(bundle: Bundle?, historyType: EstHistoryType): Pair<UEstimate, Long> {
        var errorMsg: Exception? = null
        var loadedEstimate: UEstimate = UEstimate()
        var originalEstId = -1.toLong()

        try {
            val estIdObj = bundle?.getSerializable("EstId")
            val estimate: UEstimate?
            val fromPreviewActivity = estIdObj != null

            val estId = if (fromPreviewActivity) bundle!!.getLong("EstId")
            else context.intent.getLongExtra("EstId", -1)

            estimate = HistoryX.getEstimate(context, estId)
            if (estimate != null) {
                loadedEstimate = estimate
                // An early return here skips the clone and the clear-photos flag.
                if (fromPreviewActivity) return Pair(loadedEstimate, originalEstId)
            } else
                throw Exception("Estimate not found: $estId")
        }
        catch (ex: Exception) {
            errorMsg = ex
        }

        if(errorMsg == null) {
            try {
                originalEstId = loadedEstimate.id
                loadedEstimate.clone(context)
                // Only estimates opened from HISTORY get their photos cleared later by
                // checkClearPhotos.
                photoUi.setClearPhotos(historyType == EstHistoryType.HISTORY)
            }
            catch (ex: Exception) {
                errorMsg = ex
            }
        }

        if(errorMsg != null) {
            ExceptionHandler.sendException(context, errorMsg)
            GenHelpers.showErrorAlert(context, "Cannot find estimate")
        }

        return Pair(loadedEstimate, originalEstId)
    }

    //dialog for selecting photo type - new photos or from gallery
    fun photoTypeDialog() {
        val photoTypes = arrayOf(
                "Take Photos Now",
                "Choose from Gallery"
        )

        val dialogBuilder = AlertDialog.Builder(context)
                .setTitle("Select Option:")
                .setItems(photoTypes) { _, which ->
                    context.runOnUiThread {
                        // The which value is the index into photoTypes, so the order of the array
                        // must match these branches.
                        when (which) {
                            0 -> photoUi.startPhotoCapture()
                            1 -> photoUi.selectFromGallery()
                        }
                    }
                }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }

        val alertDialog = dialogBuilder.create()
        //don't dim the background, show the dialog at the bottom
        alertDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val wmlp = alertDialog.window!!.attributes
        wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        alertDialog.show()
    }

    //upload missing estimate protection. Save the estimate if it is missing, return false if it still can't be found
    fun uploadMissEstProtection(curEst: UEstimate): Boolean {
        // Looks the estimate up again after saving, so false means the store still has no record
        // under this id.
        if (HistoryX.getEstimate(context, curEst.id) == null) {
            HistoryX.saveEstimate(context, curEst, EstHistoryType.UNSENT)
            if (HistoryX.getEstimate(context, curEst.id) == null) {
                return false
            }
        }
        return true
    }

    //ask to save a changed estimate, otherwise delete the current estimate
    fun saveDialog(curEst: UEstimate, originalId: Long, estType: EstimateActivityType, estHistoryType: EstHistoryType, finishActivity: () -> Unit) {

        // Throws if the original is gone, before any dialog appears. setStaticFields then prepares
        // the stored copy so that it can be compared with the working one.
        val estimate = HistoryX.getEstimate(context, originalId) ?: throw Exception("Estimate not found: $originalId")

        EstimateHelpers.setStaticFields(context, estimate, estType)

        // The comparison uses UEstimate's equals. Equal means nothing changed, so the working copy
        // is discarded without asking.
        if (curEst != estimate) {
            AlertDialog.Builder(context)
                    .setTitle("Save")
                    .setMessage("Do you want to save?")
                    .setPositiveButton("Save") { _, _ ->
                        HistoryX.saveEstimate(context, curEst, EstHistoryType.UNSENT)
                        // After saving the working copy, the stored original is removed, but only
                        // under the rules in deleteOriginalEstimate.
                        deleteOriginalEstimate(originalId, estHistoryType)
                        finishActivity()
                    }
                    .setNegativeButton("No") { _, _ ->
                        deleteCurrentEstimate(curEst)
                        finishActivity()
                    }
                    .setNeutralButton("Cancel", null)
                    .create()
                    .show()
        }
        else {
            deleteCurrentEstimate(curEst)
            finishActivity()
        }
    }

    /**
     * Deletes only when the history type is UNSENT and the id is not -1, so HISTORY originals and
     * estimates loaded without a copy are kept. Errors are reported rather than thrown, so the
     * caller still finishes.
     */
    fun deleteOriginalEstimate(originalId: Long, estHistoryType: EstHistoryType) {
        try {
            if (estHistoryType == EstHistoryType.UNSENT && originalId != -1L) {
                val originalEstimate = HistoryX.getEstimate(context, originalId)
                if (originalEstimate != null) {
                    originalEstimate.clean(context)
                    HistoryX.deleteEstimate(context, originalEstimate.id, false)
                }
            }
        } catch (ex: Exception) {
            ExceptionHandler.sendException(context, ex)
        }
    }

    private fun deleteCurrentEstimate(curEst: UEstimate) {
        // Photos are cleaned before the history record is deleted.
        curEst.clean(context)
        HistoryX.deleteEstimate(context, curEst.id, false)
    }
}
