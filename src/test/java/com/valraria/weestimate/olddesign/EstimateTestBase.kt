package com.valraria.weestimate.olddesign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.valraria.weestimate.StartActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.UEstimate
import com.valraria.weestimate.stubs.server.WeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * Shared setup of the estimate screen tests: the stand-in server on loopback with BaseServerUrl
 * pointed at it, an account as StartActivity needs it, and the home screen opened as StartActivity
 * opens it.
 */
abstract class EstimateTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    private lateinit var server: WeServer

    @Before
    fun startServer() {
        // The database helpers are singletons that Robolectric keeps between tests.
        for (cls in listOf("com.valraria.weestimate.main.history.HistoryDatabase",
                "com.valraria.weestimate.main.helpers.NewsDb\$NewsDatabase",
                "com.valraria.weestimate.main.helpers.NewsDb\$NewsParamDatabase")) {
            Class.forName(cls).getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Frames run only when a test lets the clock on (frame()): a focused field's blinking cursor
        // or the news ticker would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val data = listOf(File("../stubs/server-data.json"), File("stubs/server-data.json")).first { it.exists() }
        server = WeServer.start(0, data, Files.createTempDirectory("we-server").toFile())
        WeServerRequest.BaseServerUrl = server.baseUrl()
        SettingTool.setSetting(app, "AltUploadUrl", server.baseUrl() + "node/alt-upload")
        SettingTool.setSetting(app, "FetchPlateUrl", server.baseUrl() + "node/plate-process")
        try {
            WorkManager.getInstance(app)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(app, Configuration.Builder().build())
        }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The repair account (DEMO1), or the custom one (CUSTOM1) with its server data fetched. */
    protected fun account(custom: Boolean = false) {
        SettingTool.setSetting(app, "AccountCode", if (custom) "CUSTOM1" else "DEMO1")
        SettingTool.setSetting(app, "AppPassword", if (custom) "custom-pass" else "")
        SettingTool.setBoolSetting(app, "IsCustomMode", custom)
    }

    /** Starts StartActivity as the launcher does and opens the home screen it starts. */
    protected fun <T : Activity> home(expected: Class<T>): T {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val started = shadowOf(start).nextStartedActivity
        assertEquals(expected.name, started.component!!.className)
        return Robolectric.buildActivity(expected, started).setup().get()
    }

    /** The next activity [from] started, checked to be [expected]. */
    protected fun next(from: Activity, expected: Class<*>): Intent {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing started by ${from.javaClass.simpleName}", intent)
        assertEquals(expected.name, intent.component?.className)
        return intent
    }

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets a few frames run (layout, drawing). */
    protected fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Runs the main looper until [done] holds (the screens' work runs on their own threads). */
    protected fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Posts from the screens' threads fall due only as the looper's clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        idle()
    }

    /** A small real JPEG, as the camera leaves one. */
    protected fun jpeg(file: File): String {
        file.parentFile?.mkdirs()
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return file.absolutePath
    }

    /** An estimate stored as [type] with one photo, as the camera screens leave it. */
    protected fun storedEstimate(type: EstHistoryType, reg: String = "ABC123", job: String = "J1"): UEstimate {
        if (SettingTool.getAccountCode(app).isEmpty()) account()
        val est = UEstimate()
        est.carRegNum = reg
        est.jobNumber = job
        HistoryX.saveEstimate(app, est, type)
        est.addMediaFile(app, jpeg(File(app.filesDir, "test-photos/${est.id}/IMG_1.jpg")))
        HistoryX.saveEstimate(app, est, type)
        return est
    }

    /** Sends a stored estimate as the estimate screens do (UploadViewActivity with its id); true on success. */
    protected fun sent(est: UEstimate): Intent {
        val upload = open(UploadViewActivity::class.java, Intent(app, UploadViewActivity::class.java).putExtra("EstId", est.id))
        var result: Intent? = null
        waitFor("upload end") { result = shadowOf(upload).nextStartedActivity; result != null }
        return result!!
    }
}
