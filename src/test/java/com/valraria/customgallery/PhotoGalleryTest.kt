/*
 * Checks that the photo gallery screen shows every photo saved into an estimate and that tapping
 * one opens the full-image pager on that same photo. The test writes three JPEGs into a fresh
 * estimate and starts the gallery with the estimate's preview list. waitForPhoto then polls each
 * grid cell until Picasso's background threads have set a decoded bitmap. The intent recorded from
 * the tap is fed into a second activity build, so the pager gets exactly the extras the gallery
 * sent.
 */
package com.valraria.customgallery

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.PicassoProvider
import com.valraria.weestimate.main.CaptureTestKit
import com.valraria.weestimate.main.CaptureTestKit.app
import com.valraria.weestimate.main.CaptureTestKit.savedEstimate
import com.valraria.weestimate.main.types.MediaFile
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoGalleryTest {
    @Before
    fun setUp() {
        // On a phone the app's content providers start with it; Robolectric starts them on first use.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Waits for Picasso's threads to show the photo: white at its centre, blue near its top, not the placeholder.
     * The clock moves on for the dispatcher's batching delay.
     */
    private fun waitForPhoto(view: ImageView) {
        // The loop allows 300 rounds, each of 50 ms looper time plus a 20 ms real sleep. That is
        // up to 15 s of virtual time and about 6 s of wall clock before giving up.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A placeholder that is not a BitmapDrawable gives null here, so the loop keeps
            // waiting.
            val shown = (view.drawable as? BitmapDrawable)?.bitmap
            // For a 400x300 bitmap the centre sample is at (200,150) and the upper sample at
            // (200,30).
            if (shown != null && Color.red(shown.getPixel(shown.width / 2, shown.height / 2)) > 230
                && Color.blue(shown.getPixel(shown.width / 2, shown.height / 10)) > 170
                && Color.red(shown.getPixel(shown.width / 2, shown.height / 10)) < 80) return
            // Picasso decodes on its own threads, which idling the main looper does not run, so
            // they need real time to finish.
            Thread.sleep(20)
        }
        fail("the photo is not shown")
    }

    @Test
    fun galleryShowsTheEstimatesPhotosAndATapOpensTheFullImagePager() {
        // Starts from a saved, empty estimate and adds three photos to it.
        val est = savedEstimate()
        repeat(3) {
            // The !! makes the test fail at once if no media path can be made for the estimate.
            val path = MediaFile.createMediaPath(app, est)!!
            CaptureTestKit.jpeg(java.io.File(path), 400, 300)
            est.addMediaFile(app, path)
        }

        // As the estimate screens open it.
        val gallery = Robolectric.buildActivity(PhotoGalleryActivity::class.java,
            PhotoGalleryActivity.newIntent(app, est.getPreviewList(app))).setup().visible().get()
        // Runs posted layout work so the grid's view holders exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = gallery.requireViewById<RecyclerView>(R.id.photo_recycler_view)
        assertEquals(3, grid.adapter!!.itemCount)
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so all
        // three cells must be on screen.
        for (i in 0 until 3) waitForPhoto(grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.item_image_view))

        // Taps the middle photo, so the currentItem check below shows the index is passed rather
        // than left at 0.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Robolectric only records the started intent; the pager activity is built by hand from it
        // below.
        val started = shadowOf(gallery).nextStartedActivity
        assertEquals(FullImageView::class.java.name, started.component!!.className)

        val pager = Robolectric.buildActivity(FullImageView::class.java, started).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val viewPager = pager.requireViewById<ViewPager>(R.id.image_view_pager)
        assertEquals(3, viewPager.adapter!!.count)
        assertEquals(1, viewPager.currentItem)
        // The found PhotoView must also show the real photo, not the placeholder.
        waitForPhoto(pager.requireViewById<PhotoView>(R.id.image_view))
    }
}
