/*
 * Stateless helpers for the estimate screens. They show the upload-success dialog, fill fixed
 * fields and pick the input templates for each EstimateActivityType, decide whether a
 * plate-recognition step should run and store its result, and build share and camera intents
 * through the app's FileProvider. checkRecognizeReg and parseRecognition share getRegMetaTpl,
 * which chooses the metadata field that receives the plate in custom mode. checkRecognizeReg,
 * parseRecognition and registerGalleryPhotos write the estimate to history as UNSENT on their
 * success paths.
 */
package com.valraria.weestimate.main.helpers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.util.Patterns

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.service.RecognitionService
import com.valraria.weestimate.main.types.Country
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.MetaTplInputType
import com.valraria.weestimate.main.types.TripleString
import com.valraria.weestimate.main.types.UEstimate

import java.io.File
import java.io.IOException

class EstimateHelpers {

    companion object {

        /**
         * Shows a dialog that cannot be cancelled, and runs finish either from its positive button
         * or when a 5-second timer dismisses it. The no-argument Handler binds to the calling
         * thread's Looper, so this must be called from a thread that has one, such as the main
         * thread.
         */
        fun successfulUpload(context: FragmentActivity, finish: () -> Unit) {

            try {

                val builder = AlertDialog
                    .Builder(context)
                    .setTitle(context.getString(R.string.success_title))
                    .setMessage(context.getString(R.string.success_upload_body))
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        finish()
                    }
                    .setCancelable(false)


                val dialog = builder.create()

                dialog.show()


                // hide after 5 seconds in any case
                Handler().postDelayed({
                    try {
                        // The isShowing check keeps finish from running a second time after the
                        // user has already tapped the button and closed the dialog.
                        if (dialog.isShowing) {
                            dialog.dismiss()
                            finish()
                        }
                    } catch (ex: Exception) {
                        // A failure is reported, and finish is still called so the caller is not
                        // left waiting on a dialog that never appeared or closed.
                        ExceptionHandler.sendException(context, ex)
                        finish()
                    }
                }, 5000L)
            } catch (ex: Exception) {
                ExceptionHandler.sendException(context, ex)
                finish()

            }

        }

        /**
         * For NEW_ESTIMATE, this copies the CreatedBy setting into metadata when it is non-empty
         * and sets job number "000". Custom types get the plate "GENERIC", which
         * ExportPhotos.createFolderName checks for, and job "1". REPAIR and SCAN are left
         * untouched.
         */
        fun setStaticFields(context: Context, estimate: UEstimate, estType: EstimateActivityType) {

            when (estType) {
                EstimateActivityType.NEW_ESTIMATE -> {
                    val creator = SettingTool.getSetting(context, "CreatedBy")
                    if (creator.isNotEmpty()) {
                        estimate.metadata.put("created_by_const", creator)
                    }
                    estimate.jobNumber = "000"
                }
                EstimateActivityType.CUSTOM_PHOTO, EstimateActivityType.CUSTOM_SCAN -> {
                    estimate.carRegNum = "GENERIC"
                    estimate.jobNumber = "1"
                }
                else -> {
                }
            }
        }

        /**
         * Returns true only when recognition should run. Scan types, or an estimate already
         * flagged as a scan, return false. A false PhotoRegNum or IsCustomCamera setting, or an
         * estimate that already has media files, also returns false. In custom mode a still-empty
         * registration template must exist. With IsOrderedTake on, at least one photo stage must
         * also need recognition.
         */
        fun checkRecognizeReg(context: Context, estimate: UEstimate, estType: EstimateActivityType = EstimateActivityType.NEW_ESTIMATE): Boolean {

            val isCustomMode = SettingTool.getBoolSetting(context,
                "IsCustomMode", false)


            val customCamera = SettingTool.getBoolSetting(context,
                "IsCustomCamera", true)

            val regPlate = SettingTool.getBoolSetting(context,
                "PhotoRegNum", true)

            if (estType == EstimateActivityType.CUSTOM_SCAN || estType == EstimateActivityType.SCAN || estimate.isScan) return false
            if (!regPlate || estimate.mediaFiles.isNotEmpty() || !customCamera) return false

            if (isCustomMode) {
                val metaTplRegNum = getRegMetaTpl(context, estimate)

                if (metaTplRegNum == null) {
                    return false
                } else {

                    val orderedTake = SettingTool.getBoolSetting(context, "IsOrderedTake", false)

                    if (orderedTake) {
                        val stages = ServerData.getPhotoStages(context)
                        // recognition only runs when at least one stage asks for it
                        if (stages.none { it.needRecognition }) {
                            return false
                        }
                    }

                }
            }

            // The estimate is stored as UNSENT only on this true path. Every false return leaves
            // history untouched.
            HistoryX.saveEstimate(context, estimate, EstHistoryType.UNSENT)
            return true
        }

        /**
         * A null Intent returns "" and leaves the estimate unchanged. Otherwise this unpacks the
         * TripleString into plate, vehicle data and exception text, and always returns the plate
         * even when it is empty.
         */
        fun parseRecognition(context: Context, data: Intent?, estimate: UEstimate): String {
            if (data != null) {
                val response: TripleString = RecognitionService.getResponse(data)
                val (regNum, vehicleData, exception) = response
                estimate.vehicleData = vehicleData
                estimate.logging += "Finish RecognitionService."

                if (exception.isNotEmpty()) {
                    // A non-empty exception replaces the whole log, including the line just
                    // appended.
                    estimate.logging = exception
                }

                // Outside custom mode the recognised plate fills carRegNum only when it is empty,
                // so a plate already entered is kept. In custom mode the plate goes into metadata
                // under the chosen template's name. If no template is left, nothing is stored and
                // the plate is only returned.
                if (!SettingTool.getBoolSetting(context,
                        "IsCustomMode", false)) {
                    if (estimate.carRegNum.isEmpty())
                        estimate.carRegNum = regNum

                } else {

                    val metaTplRegNum = getRegMetaTpl(context, estimate)

                    if (metaTplRegNum != null) {
                        estimate.metadata.put(metaTplRegNum.name, regNum)
                    }

                }
                HistoryX.saveEstimate(context, estimate, EstHistoryType.UNSENT)
                return regNum
            }
            return ""
        }

        /**
         * Three passes in priority order: BARCODE_REGN input type, then a description containing
         * "Regn", then one containing "Registration", both ignoring case. Each pass skips
         * templates whose name is already a metadata key, so a filled field is never chosen.
         * Example: the description "Vehicle Registration" fails pass two but matches pass three.
         */
        private fun getRegMetaTpl(context: Context, estimate: UEstimate): MetaTpl? {
            val metaTpls = ServerData.getMetaTpls(context)

            var metaTplRegNum =
                metaTpls.firstOrNull { it.metaInputType == MetaTplInputType.BARCODE_REGN && !estimate.metadata.containsKey(it.name) }

            if (metaTplRegNum == null) {
                metaTplRegNum =
                    metaTpls.firstOrNull { it.description.contains("Regn", true) && !estimate.metadata.containsKey(it.name) }
                if (metaTplRegNum == null) {
                    metaTplRegNum =
                        metaTpls.firstOrNull { it.description.contains("Registration", true) && !estimate.metadata.containsKey(it.name) }
                }
            }
            return metaTplRegNum
        }

        /**
         * Adds each path in list order, flagged as coming from the gallery, then saves once. An
         * empty list still saves.
         */
        fun registerGalleryPhotos(context: Context, curEst: UEstimate, photoList: List<String>) {
            photoList.forEach {
                curEst.addMediaFile(context, it, fromGallery = true)
            }
            HistoryX.saveEstimate(context, curEst, EstHistoryType.UNSENT)
        }

        /**
         * Registration-barcode input is enabled only when the country is New Zealand, the
         * RegistrationBarcode setting is on, and the type is REPAIR, NEW_ESTIMATE or SCAN. Custom
         * types return the server templates unchanged, so the flag never applies to them.
         */
        fun getFields(context: Context, estType: EstimateActivityType): List<MetaTpl> {

            val isRegBarcodeEnabled = SettingTool.getBoolSetting(context,
                "RegistrationBarcode", false)

            val isRegBarcode =
                if (SettingTool.getCountry(context) == Country.NEW_ZEALAND && isRegBarcodeEnabled) {
                    when (estType) {
                        EstimateActivityType.REPAIR, EstimateActivityType.NEW_ESTIMATE, EstimateActivityType.SCAN -> true
                        else -> false
                    }
                } else {
                    false
                }

            return when (estType) {
                EstimateActivityType.NEW_ESTIMATE -> {
                    createNewEstimateFields(context, isRegBarcode)
                }
                EstimateActivityType.CUSTOM_PHOTO, EstimateActivityType.CUSTOM_SCAN -> {
                    ServerData.getMetaTpls(context)
                }
                EstimateActivityType.REPAIR, EstimateActivityType.SCAN -> {
                    createRepairFields(context, isRegBarcode)
                }
            }
        }

        /**
         * Builds seven fixed templates in this order. Only the registration field is compulsory,
         * in all caps, and it switches to barcode input when the flag is set.
         */
        private fun createNewEstimateFields(context: Context, registrationBarcode: Boolean): MutableList<MetaTpl> {
            val metaTpls = mutableListOf<MetaTpl>()

            val regField = MetaTpl("registration_number_const", context.getString(R.string.reg_desc)).apply {
                compulsory = 1
                capStyle = "all_cap"
                if (registrationBarcode)
                    metaInputType = MetaTplInputType.BARCODE_REGN
            }
            metaTpls.add(regField)

            val customerField =
                MetaTpl("customer_name_const", context.getString(R.string.customer_desc)).apply {
                    capStyle = "word_cap"
                }
            metaTpls.add(customerField)

            val phoneField =
                MetaTpl("phone_number_const", context.getString(R.string.phone_desc)).apply {
                    metaInputType = MetaTplInputType.NUMBER
                }
            metaTpls.add(phoneField)

            val addressField =
                MetaTpl("address_const", context.getString(R.string.address_desc))
            metaTpls.add(addressField)

            val claimNum =
                MetaTpl("claim_number_const", context.getString(R.string.claim_desc)).apply {
                    capStyle = "no_cap"
                }
            metaTpls.add(claimNum)


            val email =
                MetaTpl("email_address_const", context.getString(R.string.email_desc)).apply {
                    capStyle = "no_cap"
                }
            metaTpls.add(email)


            val claimMessage =
                MetaTpl("estimate_message_const", context.getString(R.string.message_desc)).apply {
                    metaInputType = MetaTplInputType.NOTES
                    length = 200
                }
            metaTpls.add(claimMessage)

            return metaTpls
        }

        /**
         * Builds the same registration field as new estimates, a compulsory numeric job number and
         * a notes message.
         */
        private fun createRepairFields(context: Context, registrationBarcode: Boolean): MutableList<MetaTpl> {
            val metaTpls = mutableListOf<MetaTpl>()

            val regField = MetaTpl("registration_number_const", context.getString(R.string.reg_desc)).apply {
                compulsory = 1
                capStyle = "all_cap"
                if (registrationBarcode)
                    metaInputType = MetaTplInputType.BARCODE_REGN
            }
            metaTpls.add(regField)

            val numberField = MetaTpl("job_number_const", context.getString(R.string.ref_desc)).apply {
                compulsory = 1
                metaInputType = MetaTplInputType.NUMBER
            }
            metaTpls.add(numberField)


            val claimMessage =
                MetaTpl("estimate_message_const", context.getString(R.string.message_desc)).apply {
                    metaInputType = MetaTplInputType.NOTES
                    length = 200
                }
            metaTpls.add(claimMessage)

            return metaTpls
        }

        fun createShareIntent(context: Context, imageUris: ArrayList<Uri>): Intent {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                imageUris)

            shareIntent.type = "image/*"

            val selector = Intent.createChooser(shareIntent, context.getString(R.string.share_title))
            return selector
        }

        /**
         * Requires the whole string to match Android's EMAIL_ADDRESS pattern, so an empty string
         * returns false.
         */
        fun isValidEmail(target: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }

        /**
         * Only checks the CAMERA grant and never requests it.
         */
        fun checkCameraPermission(context: Context): Boolean {
            val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            return true
        }

        /**
         * The system camera app writes the photo straight to photoPath, through the FileProvider.
         */
        fun createAndroidCameraIntent(context: Context, photoPath: String): Intent {
            // The authority must match the FileProvider declared by the app. getUriForFile throws
            // IllegalArgumentException for a path outside the provider's configured roots.
            val uri = FileProvider.getUriForFile(context, "com.valraria.weestimate.main.fileprovider", File(photoPath))
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The write grant lets the camera app write into this content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            return intent
        }

        /**
         * Copies the image into the share folder under a millisecond-timestamped name that keeps
         * the original extension, then returns a FileProvider URI for the copy. The source file is
         * not shared directly. Copy failures surface as IOException.
         */
        @Throws(IOException::class)
        fun getBitmapUri(context: Context, imagePath: String): Uri {
            val imgFile = File(imagePath)

            val extension = FileHelpers.getFileExt(imagePath)

            val outputFile = File(FileHelpers.getShareFolder(context), "share_${System.currentTimeMillis()}.${extension}")

            FileHelpers.copyFile(context, imgFile, outputFile)

            val uri = FileProvider.getUriForFile(context, "com.valraria.weestimate.main.fileprovider", outputFile)
            return uri
        }
    }


}
