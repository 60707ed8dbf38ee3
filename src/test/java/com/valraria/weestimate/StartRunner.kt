/*
 * Runs the app's launch path against a WeServer started on a free port. Before any activity is
 * built, that server's base URL goes into WeServerRequest, ApexActivity and the WebUiUrl setting.
 * The -Dstart.settings pairs are applied after these, so a run can override WebUiUrl. The loop
 * then follows the chain of started intents, building each screen from the intent the previous one
 * recorded. texts gathers the visible strings of one screen.
 */
package com.valraria.weestimate

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valraria.weestimate.main.ApexActivity
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.stubs.server.WeServer
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the stand-in server, presets the settings of -Dstart.settings
 * ("name=value,..."), launches StartActivity and follows each activity it starts, printing each screen's class
 * and visible texts and writing a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates no content provider by itself: androidx.startup's, as at a process start
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.valraria.weestimate.androidx-startup")
        // Port 0 lets the system choose a free port; the resulting base URL is shared by every
        // client set below.
        val base = WeServer.start(0).baseUrl()
        WeServerRequest.BaseServerUrl = base
        ApexActivity.SignServiceUrl = base
        SettingTool.setSetting(app, "WebUiUrl", base + "web-ui")
        // "IsCustomMode=true,AccountCode=DEMO1" gives two pairs. Entries without '=' are dropped,
        // and a missing property gives a single empty entry that is filtered out.
        for (pair in (System.getProperty("start.settings") ?: "").split(',').filter { it.contains('=') }) {
            val (name, value) = pair.split('=', limit = 2)
            // Only the exact lowercase words become booleans; "True" is stored as a string
            // setting.
            if (value == "true" || value == "false") SettingTool.setBoolSetting(app, name, value.toBoolean())
            else SettingTool.setSetting(app, name, value)
        }
        val screens = File("target/screens").apply { mkdirs() }
        // StartActivity itself is neither printed nor pictured; numbering starts at the first
        // screen it launches.
        var activity: Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // At most 8 screens are followed, which bounds a chain of screens that keep starting each
        // other. The loop ends early when a screen starts nothing.
        for (n in 1..8) {
            val started = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(started.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, started).setup().get()
            // Lets work posted during setup finish before the texts are read and the screen is
            // drawn.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("== screen $n: ${cls.name}")
            texts(root).forEach { println("   $it") }
            val png = File(screens, "$n-${cls.simpleName}.png")
            // createBitmap rejects a zero width or height, which a decor view that was never laid
            // out reports, so the size is raised to at least 1.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (picture: ${png.absolutePath})")
        }
    }

    /**
     * A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree. Blank texts are
     * dropped and the rest keep depth-first order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
