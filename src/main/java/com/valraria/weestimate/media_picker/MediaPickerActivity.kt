package com.valraria.weestimate.media_picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valraria.weestimate.main.utils.MyFileUtils
import com.valraria.weestimate.main.utils.getFileName
import com.valraria.weestimate.media_picker.video_capture.VideoCaptureActivity
import java.io.File
import java.util.UUID

/**
 * Allows other activities to capture photo, capture video or get one or many images
 */
class MediaPickerActivity : AppCompatActivity() {
    companion object {
        private const val ACTION_CAPTURE_VIDEO = "com.valraria.weestimate.media_picker.ACTION_CAPTURE_VIDEO"
        private const val ACTION_CAPTURE_PHOTO = "com.valraria.weestimate.media_picker.ACTION_CAPTURE_PHOTO"
        private const val ACTION_GET_IMAGES = "com.valraria.weestimate.media_picker.ACTION_GET_IMAGES"
        private const val REQUEST_CAPTURE_VIDEO = 100
        private const val REQUEST_CAPTURE_PHOTO = 101
        private const val REQUEST_GET_IMAGES = 102
        const val EXTRA_FILE_PATH = "media_picker.EXTRA_FILE_PATH"
        const val EXTRA_IMAGES = "media_picker.EXTRA_IMAGES"

        /**
         * Helper function for launching an activity to capture a video
         *
         * @param activity The activity that is being called from
         * @param filePath The file path to the location where the video will be stored
         * @param requestCode The request code used to identify the caller
         */
        fun captureVideo(activity: Activity, filePath: String?, requestCode: Int) {
            // setPackage limits the implicit action to this app, so the intent can only resolve to
            // MediaPickerActivity.
            val intent = Intent(ACTION_CAPTURE_VIDEO).apply {
                setPackage("com.valraria.weestimate")
                putExtra(EXTRA_FILE_PATH, filePath)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Helper function for launching an activity to capture a photo
         *
         * @param activity The activity that is being called from
         * @param fileUri The URI to the file where the photo will be stored
         * @param requestCode The request code used to identify the caller
         */
        fun capturePhoto(activity: Activity, fileUri: Uri, requestCode: Int) {
            val intent = Intent(ACTION_CAPTURE_PHOTO).apply {
                setPackage("com.valraria.weestimate")
                // "output" is the value of MediaStore.EXTRA_OUTPUT, which capturePhoto() reads
                // back and passes to the camera app.
                putExtra("output", fileUri)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Extracts the image paths from the data returned by the image getter
         *
         * @param data The data to extract the file paths from
         * @return The list of images paths
         */
        fun extractImages(data: Intent?): List<String> {
            // Returns an empty list when there is no data or no EXTRA_IMAGES, for example after a
            // cancel or a denied permission.
            return data?.getStringArrayListExtra(EXTRA_IMAGES) ?: listOf()
        }

        /**
         * Extracts the file path from the data returned by the media recorder
         *
         * @param data The data to extract the file path from
         * @return The file path
         */
        fun extractFilePath(data: Intent?): String {
            // Reads the key that captureVideo() hands to VideoCaptureActivity, because the video
            // result data is forwarded unchanged. Returns an empty string when the data or the
            // extra is absent.
            return data?.getStringExtra("video_capture.EXTRA_FILE_PATH") ?: ""
        }

        /**
         * Helper function for launching an activity to get one or many images
         *
         * @param activity The activity that is being called from
         * @param requestCode The request code used to identify the caller
         */
        fun getImages(activity: Activity, requestCode: Int) {
            val intent = Intent(ACTION_GET_IMAGES)
            intent.setPackage("com.valraria.weestimate")
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each action set by the companion helpers runs its flow only after its permissions are
        // checked.
        when (intent.action) {
            ACTION_CAPTURE_VIDEO -> captureVideoWithPermissionCheck()
            ACTION_CAPTURE_PHOTO -> capturePhotoWithPermissionCheck()
            ACTION_GET_IMAGES -> getImagesWithPermissionCheck()
        }
    }

    /**
     * Launches the video capture activity
     */
    fun captureVideo() {
        // Reads the launching intent before the local `intent` below shadows Activity.intent.
        val filePath = intent.getStringExtra(EXTRA_FILE_PATH)
        val intent = Intent(this, VideoCaptureActivity::class.java).apply {
            putExtra("video_capture.EXTRA_FILE_PATH", filePath)
        }
        startActivityForResult(intent, REQUEST_CAPTURE_VIDEO)
    }

    /**
     * Launches the photo capture activity
     */
    fun capturePhoto() {
        // Read from the caller's intent before the local `intent` shadows it.
        val fileUri = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Without this check, startActivityForResult throws ActivityNotFoundException when no
        // camera app handles the action.
        if (intent.resolveActivity(packageManager) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(intent, REQUEST_CAPTURE_PHOTO)
        }
    }

    /**
     * Launches the image getter activity
     */
    fun getImages() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "image/*"
        // With multiple selection, the picker returns items in clipData. A single pick may come
        // only in data, so handleGetImagesResult reads both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        startActivityForResult(intent, REQUEST_GET_IMAGES)
    }

    fun onCameraDenied() {
        Toast.makeText(this, "Permission CAMERA denied", Toast.LENGTH_SHORT).show()
        // A null result means the caller's extract helpers yield empty values.
        setResult(RESULT_CANCELED, null)
        finish()
    }

    fun onRecordAudioDenied() {
        Toast.makeText(this, "Permission RECORD_AUDIO denied", Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED, null)
        finish()
    }

    fun onWriteExternalStorageDenied() {
        Toast.makeText(this, "Permission WRITE_EXTERNAL_STORAGE denied", Toast.LENGTH_SHORT).show()
        setResult(RESULT_CANCELED, null)
        finish()
    }

    /**
     * Process the activity result sent back to caller of launched activity
     *
     * @param requestCode The request code identifying the requesting caller
     * @param resultCode The result of the launched activity
     * @param data The data to pass back to the originally requesting caller
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK is returned as canceled, with the data passed
        // through.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAPTURE_VIDEO -> {
                    // Send back the result as is
                    setResult(Activity.RESULT_OK, data)
                }
                REQUEST_CAPTURE_PHOTO -> {
                    // Send back the result as is
                    setResult(Activity.RESULT_OK, data)
                }
                REQUEST_GET_IMAGES -> handleGetImagesResult(data)
                else -> {
                    // Do nothing
                }
            }
        } else {
            // Canceled, send the data back to the caller
            setResult(Activity.RESULT_CANCELED, data)
        }
        // Always finishes after one result. If an unknown request code returns OK, no result is
        // set, so the caller gets Android's default RESULT_CANCELED.
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hand the result to the permissions dispatcher
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Process the result of getting one or many images
     *
     * @param data The data containing the images
     */
    private fun handleGetImagesResult(data: Intent?) {
        // Holds paths of the cache copies. It stays empty when nothing was picked or every name
        // was rejected.
        val paths = ArrayList<String>()

        if (data != null) {
            if (data.clipData != null) {
                // Multiple images were selected
                for (index in 0 until data.clipData!!.itemCount) {
                    val imageUri = data.clipData!!.getItemAt(index).uri!!

                    // Copy to the local cache before passing it back to the caller
                    val tempOut = cacheFileFor(imageUri) ?: continue
                    MyFileUtils.copy(this, imageUri, tempOut)
                    paths.add(tempOut.path)
                }
            } else {
                // Single image was selected
                val imageUri = data.data
                if (imageUri != null) {
                    // Copy to the local cache before passing it back to the caller
                    val tempOut = cacheFileFor(imageUri)
                    if (tempOut != null) {
                        MyFileUtils.copy(this, imageUri, tempOut)
                        paths.add(tempOut.path)
                    }
                }
            }
        }

        // When data is null, no paths are attached and extractImages returns an empty list.
        data?.putExtra(EXTRA_IMAGES, paths)
        setResult(Activity.RESULT_OK, data)
    }

    /**
     * Builds the cache file for the given image, keeping it directly inside the cache directory
     *
     * @param imageUri The URI of the image
     * @return The cache file, or null if the name does not denote a file in the cache directory
     */
    private fun cacheFileFor(imageUri: Uri): File? {
        // Selections sharing a file name get distinct cache files, so earlier copies are kept.
        val name: String? = contentResolver.getFileName(imageUri)
        // Drops any directory part of the name, e.g. "a/b/photo.jpg" becomes "photo.jpg".
        val baseName = name?.substringAfterLast('/') ?: return null
        val file = File(cacheDir, baseName)
        // Rejects names that resolve outside the cache directory. For example, ".." canonicalises
        // to cacheDir's parent, whose parent is not cacheDir.
        if (file.canonicalFile.parentFile != cacheDir.canonicalFile) return null
        // A name already present in the cache gets a unique prefix instead of overwriting it.
        return if (file.exists()) File(cacheDir, "${UUID.randomUUID()}_$baseName") else file
    }
}
