/*
 * Before each test this JUnit rule clears the cached database singletons, writes DATA into a fresh
 * temporary folder and starts a WeServer on a free loopback port over that file and a storage
 * folder. It then points WeServerRequest at that server and gives the active network a Wi-Fi
 * transport. After the test it stops the server. In between, tests seed preferences with settings,
 * read what the server stored through logs, and block on waitFor while main-looper callbacks
 * finish. The server and storage fields are set only in before, so the helpers must not run before
 * the rule has started.
 */
package com.valraria.weestimate.main

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.preference.PreferenceManager
import com.valraria.weestimate.main.network.WeServerRequest
import com.valraria.weestimate.stubs.server.WeServer
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the backend stand-in on loopback with the tests' own data, points the app at it and gives
 * the device a Wi-Fi network.
 */
class CoreServer : ExternalResource() {
    /**
     * Set only in before; reading it earlier throws an uninitialized-property exception.
     */
    lateinit var server: WeServer
    lateinit var storage: File
    val ctx: Context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        // Runs first so that the app opens its databases in this test's new data folder, not
        // through helpers bound to a folder from an earlier test.
        resetDatabases()
        val dir = Files.createTempDirectory("core-test").toFile()
        val dataFile = File(dir, "data.json").apply { writeText(DATA) }
        storage = File(dir, "storage")
        // Port 0 lets the system choose a free port, and baseUrl reports the port that was chosen,
        // so parallel or repeated runs do not collide.
        server = WeServer.start(0, dataFile, storage)
        // A static URL, so every request the app makes after this line goes to this server until
        // another test changes it.
        WeServerRequest.BaseServerUrl = server.baseUrl()

        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Only the active network gets the Wi-Fi transport, so connectivity checks on it report
        // Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    override fun after() {
        server.stop()
    }

    /**
     * Booleans are stored with putBoolean and everything else as a string via toString, so
     * ("count", 3) is saved as "3". commit writes synchronously, so the values can be read as soon
     * as this returns.
     */
    fun settings(vararg values: Pair<String, Any>) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        for ((k, v) in values) {
            if (v is Boolean) editor.putBoolean(k, v) else editor.putString(k, v.toString())
        }
        editor.commit()
    }

    /** The logs the server has received. */
    fun logs(): List<JSONObject> {
        val f = File(storage, "logs.jsonl")
        // The file holds one JSON object per line. Blank lines are skipped, and a missing file
        // yields an empty list instead of an error.
        return if (f.exists()) f.readLines().filter { it.isNotBlank() }.map { JSONObject(it) } else emptyList()
    }

    /** Runs the main looper until done() holds (callbacks come back through it). */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // done is checked before the looper runs, so a condition that already holds returns
        // without idling. On timeout, fail throws an AssertionError.
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The database helpers are singletons; Robolectric keeps them between tests while it gives
     * each test a new data folder.
     */
    private fun resetDatabases() {
        for (cls in listOf("com.valraria.weestimate.main.history.HistoryDatabase",
                "com.valraria.weestimate.main.helpers.NewsDb\$NewsDatabase",
                "com.valraria.weestimate.main.helpers.NewsDb\$NewsParamDatabase")) {
            // Each class must declare a static field named instance; Class.forName or
            // getDeclaredField throws if one is renamed. The null receiver sets the static field.
            Class.forName(cls).getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    companion object {
        /**
         * Each account's template names an entry under templates, and the plates map is keyed by
         * photo file name.
         */
        val DATA = """
        {
          "accounts": [
            {"accountCode": "ACME7", "appPassword": "s3cret", "template": "yard",
             "settings": {"isCustomMode": true, "timestampPhotos": false, "signOnGlass": false, "country": "au", "webUi": false}},
            {"accountCode": "REPAIR9", "appPassword": "", "template": "cars",
             "settings": {"isCustomMode": false, "timestampPhotos": true, "signOnGlass": true, "country": "nz", "webUi": false}}
          ],
          "templates": {
            "yard": {"customFields": [{"id": 1, "name": "unit", "description": "Unit"}, {"id": 2, "name": "bay", "description": "Bay"}],
                     "photoStages": [{"short_desc": "Door", "long_desc": "Door side", "need_recognition": false}]},
            "cars": {"customFields": [],
                     "photoStages": [{"short_desc": "Nose", "long_desc": "Front", "need_recognition": true},
                                     {"short_desc": "Tail", "long_desc": "Back", "need_recognition": false}]}
          },
          "news": [{"run_line": "Depot closed Friday", "url": "http://127.0.0.1/n/1"}],
          "policies": [{"name": "delete-photos", "value": "1"}],
          "partsTrader": {"users": [{"userName": "tpu", "password": "tpp"}], "sponsors": []},
          "orm": {"users": [{"userName": "omu", "password": "omp"}]},
          "plates": {"IMG_reg.jpg": "QX42HB"},
          "signTemplate": "Agreed for {{registration_number_const}}",
          "nextEstId": 501,
          "nextJobNum": 88
        }
        """
    }
}
