/*
 * Drives the scan activities under Robolectric with a synthetic photo, a light four-cornered page
 * on a dark ground written to the app's files directory. The first test waits for ScanActivity to
 * place its corners and checks them against the drawn ones. It then drags each circle in place,
 * crops, and checks the started ViewActivity and the written crop. The second test checks result
 * codes and how ScanActivity passes them on, and the third checks DebugActivity's two images.
 */
package com.valmeno.alexey.scanlibrary

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.valmeno.alexey.scanlibrary.helper.ScanUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import java.io.File
import java.io.FileOutputStream

/** OpenCV's classes call its native library: Robolectric must leave them as they are. */
class OpenCvTestRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    /**
     * Starts from the default configuration, so other packages are still instrumented; only
     * org.opencv and its subpackages are excluded.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotInstrumentPackage("org.opencv").build()
}

/**
 * Native graphics mode makes Canvas drawing, Bitmap.compress, decodeFile and getPixel work on real
 * pixels, which the pixel checks here depend on.
 */
@RunWith(OpenCvTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActivityTest {
    private val dir = RuntimeEnvironment.getApplication().filesDir
    // corners of the drawn document: top-left, top-right, bottom-left, bottom-right
    private val corners = listOf(120 to 100, 480 to 140, 100 to 700, 500 to 660)

    /** A light quadrilateral (the document) on a dark ground, as a camera photo file. */
    private fun documentPhoto(): File {
        val bmp = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.rgb(30, 30, 40))
        val path = Path().apply {
            // The path runs clockwise: top-left, top-right, bottom-right, bottom-left. corners
            // lists the same points in a different order.
            moveTo(120f, 100f); lineTo(480f, 140f); lineTo(500f, 660f); lineTo(100f, 700f); close()
        }
        canvas.drawPath(path, Paint().apply { color = Color.rgb(235, 235, 225) })
        return File(dir, "doc.png").also { f -> FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        // Up to 200 rounds of running queued main-looper tasks, then sleeping 50 ms, so about 10 s
        // before giving up; results posted to the main thread run during idle().
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun scanIntent() = Intent(RuntimeEnvironment.getApplication(), ScanActivity::class.java)
        .putExtra("PhotoFilePath", documentPhoto().path)
        .putExtra("ScanFilePath", File(dir, "scan.jpg").path)
        .putExtra("PreviewFilePath", File(dir, "preview.jpg").path)

    @Test
    fun scanFindsTheCornersAndWritesTheCrop() {
        val controller = Robolectric.buildActivity(ScanActivity::class.java, scanIntent()).setup()
        val scan = controller.get()
        // Corner detection is awaited only after the window has been given focus.
        controller.windowFocusChanged(true)
        // The polygon view turning visible is taken as the sign that corners were placed.
        waitFor("the corners") { scan.polygonView.visibility == View.VISIBLE }

        // The test takes the polygon points to be shifted by 2 × 16 dp from the shown image and
        // removes that shift before scaling.
        val padding = 2f * ScanUtils.dpToPixel(scan, 16)
        fun assertCornersFound() = scan.polygonView.points.let { found ->
            corners.forEachIndexed { key, (x, y) ->
                val p = found[key]!!
                // back from view to photo coordinates
                val px = (p.x - padding) * 600 / scan.imgView.imgWidth
                // Example: with imgWidth 300, a point at padding + 60 maps to 60 * 600 / 300 =
                // 120, the x of the top-left corner.
                val py = (p.y - padding) * 800 / scan.imgView.imgHeight
                // Found points are keyed 0 to 3 in corners order; each must lie within 15 photo
                // pixels.
                assertEquals("x of corner $key", x.toFloat(), px, 15f)
                assertEquals("y of corner $key", y.toFloat(), py, 15f)
            }
        }
        assertCornersFound()

        // Where a photo pixel is shown, in the polygon view's own coordinates.
        val img = scan.imgView
        val poly = scan.polygonView
        // The image is centred in imgView. For example, width 700 and imgWidth 600 give a 50 px
        // margin, so photo x 120 at scale 1 lands at img.left + 170, less poly.left.
        fun shown(x: Int, y: Int) = Pair(
            img.left + (img.width - img.imgWidth) / 2f + x * img.imgWidth / 600f - poly.left,
            img.top + (img.height - img.imgHeight) / 2f + y * img.imgHeight / 800f - poly.top)
        // Only the polygon view is drawn, onto a blank bitmap, so the page's light pixels in the
        // image view play no part in the green check.
        val frame = Bitmap.createBitmap(poly.width, poly.height, Bitmap.Config.ARGB_8888).also { poly.draw(Canvas(it)) }
        // Each corner's circle is drawn over the page corner; then a drag that ends on the page corner keeps it there.
        corners.forEach { (x, y) ->
            val (sx, sy) = shown(x, y)
            assertTrue("circle over the corner at $x,$y", Color.green(frame.getPixel(sx.toInt(), sy.toInt())) > 150)
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
                // Down, move and up at one point form a drag of zero length that ends on the page
                // corner.
                poly.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, sx, sy, 0))
        }
        assertCornersFound()

        scan.findViewById<View>(R.id.btnCrop)!!.performClick()
        // getNextStartedActivity removes the intent it returns, so it is stored in started the
        // first time it appears.
        waitFor("the crop view") { shadowOf(scan).nextStartedActivity?.also { started = it } != null }
        assertEquals(ViewActivity::class.java.name, started!!.component!!.className)
        // ViewActivity is sent the preview path, not the scan path.
        assertEquals(File(dir, "preview.jpg").path, started!!.getStringExtra("CropFilePath"))

        val crop = BitmapFactory.decodeFile(File(dir, "scan.jpg").path)
        assertNotNull("crop written", crop)
        // the crop holds the document: light almost everywhere
        var light = 0
        // Samples every 10th pixel; red above 180 separates the page (235) from the ground (30).
        // For a 402 × 600 crop the bound is 0.81 * 41 * 61 ≈ 2026.
        for (x in 0 until crop.width step 10) for (y in 0 until crop.height step 10)
            if (Color.red(crop.getPixel(x, y)) > 180) light++
        assertTrue("crop is the document", light > 0.9 * (crop.width / 10 + 1) * (crop.height / 10 + 1) * 0.9)
        // and has the page's size: its longer top or bottom edge (402 px) by its longer side edge (600 px)
        assertEquals(402f, crop.width.toFloat(), 30f)
        // Bottom edge sqrt(400² + 40²) ≈ 402 is longer than the top, about 362; left sqrt(20² +
        // 600²) ≈ 600 beats the right, about 520. Each size may be off by 30.
        assertEquals(600f, crop.height.toFloat(), 30f)
        assertTrue(File(dir, "preview.jpg").exists())
    }

    /**
     * Set by the waiting check in the crop test; JUnit makes a new instance for each test, so it
     * does not carry over.
     */
    private var started: Intent? = null

    @Test
    fun resultCodesReachTheCaller() {
        // cancel: back on the scan screen gives 1203 and the scan path
        val cancel = Robolectric.buildActivity(ScanActivity::class.java, scanIntent()).setup().get()
        cancel.findViewById<View>(R.id.btnBack)!!.performClick()
        assertEquals(1203, shadowOf(cancel).resultCode)
        assertEquals(File(dir, "scan.jpg").path, shadowOf(cancel).resultIntent.getStringExtra("ScanFilePath"))

        // the view screen: next scan 1201, exit 1202, back 1204
        val view = Intent(RuntimeEnvironment.getApplication(), ViewActivity::class.java).putExtra("CropFilePath", documentPhoto().path)
        for ((button, code) in listOf(R.id.btnNextScan to 1201, R.id.btnExit to 1202, R.id.btnBack to 1204)) {
            // A fresh ViewActivity per button, so each result code comes from a single click.
            val activity = Robolectric.buildActivity(ViewActivity::class.java, view).setup().get()
            assertNotNull((activity.imgView.drawable as BitmapDrawable).bitmap)
            activity.findViewById<View>(button)!!.performClick()
            assertEquals(code, shadowOf(activity).resultCode)
        }

        // adjust (1204) keeps the scan screen open; other codes are passed on
        val controller = Robolectric.buildActivity(ScanActivity::class.java, scanIntent()).setup()
        // onActivityResult is called directly, with request code 300 and an empty intent.
        controller.get().onActivityResult(300, 1204, Intent())
        assertFalse(controller.get().isFinishing)
        controller.get().onActivityResult(300, 1201, Intent())
        assertEquals(1201, shadowOf(controller.get()).resultCode)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun debugShowsBothDetectionPasses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DebugActivity::class.java).putExtra("PhotoFilePath", documentPhoto().path)
        val controller = Robolectric.buildActivity(DebugActivity::class.java, intent).setup()
        controller.windowFocusChanged(true)
        val debug = controller.get()
        for (image in listOf(debug.imgFirst, debug.imgSecond)) {
            val shown = (image.drawable as BitmapDrawable).bitmap
            assertEquals(600, shown.width)
            // the detected contour and its polygon are drawn in red over the edge image
            val pixels = IntArray(shown.width * shown.height).also { shown.getPixels(it, 0, shown.width, 0, 0, shown.width, shown.height) }
            assertTrue(pixels.count { it == Color.RED } > 100)
        }
    }
}
