/*
 * Runs each media action of MediaPickerActivity only once its runtime permissions are held. Each
 * check function either calls the action directly or asks for the missing permissions under its
 * own request code. The activity passes the permission callback to onRequestPermissionsResult
 * here, which maps that code back to the action or to a denial handler.
 */
package com.valraria.weestimate.media_picker

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_CAPTUREPHOTO = 0

private const val REQUEST_CAPTUREVIDEO = 1

private const val REQUEST_GETIMAGES = 2

private val PERMISSION_CAPTUREPHOTO = arrayOf(Manifest.permission.CAMERA)

/**
 * Video needs both permissions; if either is refused, the result handler calls
 * onRecordAudioDenied.
 */
private val PERMISSION_CAPTUREVIDEO = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

private val PERMISSION_GETIMAGES = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MediaPickerActivity.captureVideoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CAPTUREVIDEO)) {
        captureVideo()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CAPTUREVIDEO, REQUEST_CAPTUREVIDEO)
    }
}

fun MediaPickerActivity.capturePhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CAPTUREPHOTO)) {
        capturePhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CAPTUREPHOTO, REQUEST_CAPTUREPHOTO)
    }
}

fun MediaPickerActivity.getImagesWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GETIMAGES)) {
        getImages()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_GETIMAGES, REQUEST_GETIMAGES)
    }
}

/**
 * The activity's override calls this two-argument overload after super, and request codes not
 * listed here are ignored.
 */
fun MediaPickerActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CAPTUREPHOTO -> {
            // A denial handler shows a toast, sets RESULT_CANCELED and finishes, so the caller
            // receives a cancelled result.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                capturePhoto()
            } else {
                onCameraDenied()
            }
        }
        REQUEST_CAPTUREVIDEO -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                captureVideo()
            } else {
                onRecordAudioDenied()
            }
        }
        REQUEST_GETIMAGES -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getImages()
            } else {
                onWriteExternalStorageDenied()
            }
        }
    }
}
