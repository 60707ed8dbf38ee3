package com.valraria.weestimate.main

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** What the capture tests share: a phone with a camera, a saved estimate, a picture to take. */
object CaptureTestKit {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A phone with a camera whose permissions are granted; the camera takes a real 800x600 JPEG. */
    fun cameraPhone() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        System.setProperty("camerax.image", jpeg(File(app.cacheDir, "scene.jpg"), 800, 600).path)
    }

    fun jpeg(file: File, width: Int, height: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(30, 110, 200)
        g.fillRect(0, 0, width, height)
        g.color = Color.WHITE
        g.fillRect(width / 4, height / 4, width / 2, height / 2)
        g.dispose()
        file.parentFile?.mkdirs()
        ImageIO.write(image, "jpg", file)
        return file
    }

    /** An estimate saved as the estimate screens save it before they open a camera. */
    fun savedEstimate(): UEstimate {
        val est = UEstimate()
        HistoryX.saveEstimate(app, est, EstHistoryType.UNSENT)
        return est
    }

    fun reload(est: UEstimate): UEstimate = HistoryX.getEstimate(app, est.id)!!

    fun photoCount(estId: Long): Int = HistoryX.getEstimate(app, estId)!!.mediaFiles.size

    /** Runs the main looper until [done] holds (work posted back from worker threads), at most 10 s. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
