/*
 * Shared base for fragments built on a view binding. It routes system back presses to the
 * subclass, asks for camera and audio permissions, and lists saved captures. onCreateView
 * registers the back callback and returns the binding root. onViewCreated calls
 * onPermissionGranted when both permissions are already held. Otherwise it launches a request,
 * whose result either calls onPermissionGranted or shows a snackbar that closes the app's task.
 * getMedia builds content URIs for the files in outputDirectory.
 */
package com.valmeno.we_capture.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.valmeno.we_capture.R
import com.valmeno.we_capture.adapter.Media
import java.io.File

abstract class BaseFragment<B : ViewBinding>(private val fragmentLayout: Int) :
    Fragment() {

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    protected val outputDirectory: String by lazy { "${requireContext().filesDir}/camera_ng/" }

    abstract val binding: B
    abstract fun onBackPressed()

    private val permissions = mutableListOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.isNotEmpty()) {
                if (result.all { it.value }) {
                    onPermissionGranted()
                } else {
                    view?.let {
                        Snackbar.make(
                            it,
                            R.string.message_no_permissions, Snackbar.LENGTH_INDEFINITE
                        )
                            .setAction(R.string.label_ok) { ActivityCompat.finishAffinity(requireActivity()) }.show()
                    }
                }
            } else {
                onPermissionGranted()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tied to viewLifecycleOwner, so the callback is removed with the view; it is enabled, so
        // it intercepts every back press while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressed()
                }
            })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (allPermissionsGranted()) {
            onPermissionGranted()
        } else {
            permissionRequest.launch(permissions.toTypedArray())
        }
    }

    open fun onPermissionGranted() {}

    protected fun getMedia(): List<Media> {
        val mediaList = mutableListOf<Media>()
        // listFiles returns null when the directory is missing, which yields an empty list.
        File(outputDirectory).listFiles()?.forEach { file ->
            mediaList.add(
                Media(
                    FileProvider.getUriForFile(
                        requireContext(),
                        "com.example.capture.fileprovider", file
                    ),
                    isVideo = file.extension == "mp4",
                    date = file.lastModified()
                )
            )
        }
        // Reverses the order listFiles returned; the file system does not guarantee that order.
        return mediaList.reversed()
    }

    /** Convenience method used to check if all permissions required by this app are granted */
    protected fun allPermissionsGranted() = permissions.all {
        // True only if each permission in the list is currently granted.
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }
}
