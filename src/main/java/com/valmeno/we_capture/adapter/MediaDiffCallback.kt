package com.valmeno.we_capture.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * One media file is one item: the same uri is the same item, and Media's equality tells whether it
 * changed.
 */
class MediaDiffCallback : DiffUtil.ItemCallback<Media>() {
    override fun areItemsTheSame(oldItem: Media, newItem: Media): Boolean = oldItem.uri == newItem.uri

    override fun areContentsTheSame(oldItem: Media, newItem: Media): Boolean = oldItem == newItem
}
