package com.valraria.customgallery

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.PicassoProvider
import com.valraria.weestimate.main.CaptureTestKit
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.types.MediaFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoGalleryTest {
    @Before
    fun setUp() {
        // On a phone the app's content providers start with it; Robolectric starts them on first use.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @Test
    fun galleryShowsTheEstimatesPhotosAndATapOpensTheFullImagePager() {
        val est = savedEstimate()
        repeat(3) {
            val path = MediaFile.createMediaPath(app, est)!!
            CaptureTestKit.jpeg(java.io.File(path), 400, 300)
            est.addMediaFile(app, path)
        }

        // As the estimate screens open it.
        val gallery = Robolectric.buildActivity(PhotoGalleryActivity::class.java,
            PhotoGalleryActivity.newIntent(app, est.getPreviewList(app))).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = gallery.requireViewById<RecyclerView>(R.id.photo_recycler_view)
        assertEquals(3, grid.adapter!!.itemCount)

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(gallery).nextStartedActivity
        assertEquals(FullImageView::class.java.name, started.component!!.className)

        val pager = Robolectric.buildActivity(FullImageView::class.java, started).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val viewPager = pager.requireViewById<ViewPager>(R.id.image_view_pager)
        assertEquals(3, viewPager.adapter!!.count)
        assertEquals(1, viewPager.currentItem)
        assertNotNull(pager.requireViewById<PhotoView>(R.id.image_view))
    }
}
