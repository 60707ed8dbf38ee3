/*
 * Shows Media items in a RecyclerView list adapter that diffs with MediaDiffCallback. Each row
 * inflates item_picture, loads the item's uri into the preview through Coil, and shows the play
 * icon only for videos. Tapping a preview reports isVideo and uri through onItemClick. shareImage
 * and deleteImage act on a page index from the caller; deleteImage submits a shortened copy of the
 * list, then reports through onDeleteClick.
 */
package com.valmeno.we_capture.adapter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.valmeno.we_capture.R
import com.valmeno.we_capture.utils.getLayoutInflater

class MediaAdapter(
    private val onItemClick: (isVideo: Boolean, uri: Uri) -> Unit,
    private val onDeleteClick: (isEmpty: Boolean, uri: Uri) -> Unit
) : ListAdapter<Media, MediaAdapter.PicturesViewHolder>(MediaDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicturesViewHolder {
        return PicturesViewHolder(
            parent.context.getLayoutInflater().inflate(
                R.layout.item_picture,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PicturesViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Hands the item at currentPage to action; an index at or past itemCount does nothing, e.g.
     * page 3 with 3 items.
     */
    fun shareImage(currentPage: Int, action: (Media) -> Unit) {
        if (currentPage < itemCount) {
            val item = getItem(currentPage)
            action.invoke(item!!)
        }
    }

    fun deleteImage(currentPage: Int) {
        if (currentPage < itemCount) {
            val item = getItem(currentPage)
            // Copies currentList because the adapter's own list is read-only; submitList then
            // diffs the copy against the old list.
            val currentList = currentList.toMutableList()
            currentList.removeAt(currentPage)
            submitList(currentList)
            // isEmpty is read from the new list, so removing the only item reports true along with
            // that item's uri.
            onDeleteClick.invoke(currentList.isEmpty(), item!!.uri)
        }
    }

    inner class PicturesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imagePreview = itemView.findViewById<ImageView>(R.id.imagePreview)
        private val imagePlay = itemView.findViewById<ImageView>(R.id.imagePlay)

        fun bind(item: Media) {
            imagePlay.isVisible = item.isVideo

            val imageUri: Uri = item.uri
            // Uses Coil's shared loader; enqueue loads the image asynchronously into imagePreview.
            val imageLoader = Coil.imageLoader(imagePreview.context)
            val imageRequest = ImageRequest.Builder(imagePreview.context)
                .data(data = imageUri)
                .target(imageView = imagePreview)
                .build()
            imageLoader.enqueue(imageRequest)

            // The listener is set again on every bind, so a recycled view reports the item it
            // currently shows.
            imagePreview.setOnClickListener {
                onItemClick.invoke(item.isVideo, item.uri)
            }
        }
    }
}
