/*
 * Shows the app's captured media in a swipeable pager and lets the user share or delete the item
 * on screen. The pager is filled from getMedia() only when allPermissionsGranted() returns true.
 * The pager's page callback keeps currentPage up to date, and the share and delete buttons hand
 * that index to the adapter. Window insets push the back button below the status bar and the share
 * button above the navigation bar.
 */
package com.valmeno.we_capture.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.Navigation
import com.valmeno.we_capture.R
import com.valmeno.we_capture.adapter.MediaAdapter
import com.valmeno.we_capture.databinding.FragmentPreviewBinding
import com.valmeno.we_capture.utils.fitSystemWindows
import com.valmeno.we_capture.utils.onPageSelected
import com.valmeno.we_capture.utils.onWindowInsets
import com.valmeno.we_capture.utils.setTopMargin
import com.valmeno.we_capture.utils.setBottomMargin
import com.valmeno.we_capture.utils.share

class PreviewFragment : BaseFragment<FragmentPreviewBinding>(R.layout.fragment_preview) {

    override val binding: FragmentPreviewBinding by lazy { FragmentPreviewBinding.inflate(layoutInflater) }

    /**
     * Index of the page on screen, passed to the adapter as the item position. It stays 0 until
     * the pager reports a page change, and it is never updated if the pager was not set up.
     */
    private var currentPage: Int = 0
    /**
     * Tapping an image shows or hides the action buttons. Tapping a video hands its uri to an
     * external app. Deleting the last item first pops back to the previous screen, then removes it
     * through the content resolver.
     */
    private val mediaAdapter = MediaAdapter(
        onItemClick = { isVideo, uri ->
            if (!isVideo) {
                // Any state other than VISIBLE, INVISIBLE included, counts as hidden and turns the
                // buttons on.
                val visible = binding.groupPreviewActions.visibility == View.VISIBLE
                binding.groupPreviewActions.visibility = if (visible) View.GONE else View.VISIBLE
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Setting an explicit MIME type lets apps that handle video/mp4 be offered. The
                // read grant lets the receiving app open the content uri without its own storage
                // permission.
                intent.setDataAndType(uri, "video/mp4")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            }
        },
        onDeleteClick = { isEmpty, uri ->
            if (isEmpty) onBackPressed()

            requireContext().applicationContext.contentResolver.delete(
                uri,
                null,
                null
            )
        })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustInsets()
        if (allPermissionsGranted()) {
            binding.pagerPhotos.apply {
                // The list is submitted before the adapter is attached, so the pager binds with
                // its data already in place.
                mediaAdapter.submitList(getMedia())
                adapter = mediaAdapter
                onPageSelected {
                    currentPage = it
                }
            }
        }
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.btnShare.setOnClickListener { shareImage() }
        binding.btnDelete.setOnClickListener { deleteImage() }
    }

    private fun adjustInsets() {
        activity?.window?.fitSystemWindows()
        binding.btnBack.onWindowInsets { v, insets ->
            v.setTopMargin(insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        binding.btnShare.onWindowInsets { v, insets ->
            v.setBottomMargin(insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    private fun shareImage() {
        mediaAdapter.shareImage(currentPage) {
            share(it)
        }
    }

    private fun deleteImage() {
        mediaAdapter.deleteImage(currentPage)
    }

    override fun onBackPressed() {
        // When the view is already gone there is no navigation host to pop, so the call does
        // nothing.
        view?.let { Navigation.findNavController(it).popBackStack() }
    }
}
