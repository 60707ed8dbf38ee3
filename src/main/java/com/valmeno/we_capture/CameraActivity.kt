/*
 * Opens a navigation host whose first screen is chosen by the ENTRY_POINT string in the launching
 * intent, then hands the intent extras to that screen as arguments.
 */
package com.valmeno.we_capture

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

class CameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camerax)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragmentNavHost) as NavHostFragment
        // Inflated here so the start destination can be changed before the graph is attached.
        val graphInfo = navHostFragment.navController.navInflater.inflate(R.navigation.nav_graph)

        val entryPoint = intent.getStringExtra(ENTRY_POINT)

        // Null or unknown values fall back to the video fragment.
        when (entryPoint) {
            "ListenAudio" -> {
                graphInfo.setStartDestination(R.id.listenAudioFragment)
            }
            "PreviewVideo" -> {
                graphInfo.setStartDestination(R.id.previewOnlyFragment)
            }
            else ->
                graphInfo.setStartDestination(R.id.videoFragment)
        }

        navHostFragment.navController.setGraph(graphInfo, intent.extras)
    }

    /**
     * Intent extra keys; only ENTRY_POINT is read in this class.
     */
    companion object {
        const val PREVIEW_PATH = "MediaPreviewPath"
        const val SAVED_VIDEO_PATH = "VideoPath"
        const val ENTRY_POINT = "EntryPoint"
    }

}
