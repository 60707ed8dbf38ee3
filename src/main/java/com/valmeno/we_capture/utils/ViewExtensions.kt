/*
 * Extension helpers for edge-to-edge layout, view margins, pager page changes and sharing media.
 * fitSystemWindows stops the window from insetting its content, so a screen reads the bar sizes in
 * onWindowInsets and applies them with setTopMargin or setBottomMargin.
 */
package com.valmeno.we_capture.utils

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.valmeno.we_capture.adapter.Media

/**
 * Lets the content draw under the system bars; the screens then add the bar sizes themselves
 * through onWindowInsets.
 */
fun Window.fitSystemWindows() {
    WindowCompat.setDecorFitsSystemWindows(this, false)
}

fun View.onWindowInsets(action: (View, WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        action(v, insets)
        // The insets go back unchanged, so this listener does not consume them.
        insets
    }
}

fun View.setTopMargin(margin: Int) {
    // The cast throws ClassCastException if the parent gives the view layout params without
    // margins. Assigning layoutParams back makes the view lay out again with the new margin.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = margin
    layoutParams = params
}

fun View.setBottomMargin(margin: Int) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.bottomMargin = margin
    layoutParams = params
}

fun View.getBottomMargin(): Int = (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

fun ViewPager2.onPageSelected(action: (Int) -> Unit) {
    // Each call registers another callback and keeps no reference to it, so calls add up and none
    // can be removed.
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            action(position)
        }
    })
}

/**
 * Hands the media's content uri to another app through the system chooser.
 */
fun Fragment.share(media: Media) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = if (media.isVideo) "video/mp4" else "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, media.uri)
        // The read grant lets the chosen app open the content uri without holding its own
        // permission for it.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // A null title leaves the chooser its default title.
    startActivity(Intent.createChooser(intent, null))
}

fun Context.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this)
