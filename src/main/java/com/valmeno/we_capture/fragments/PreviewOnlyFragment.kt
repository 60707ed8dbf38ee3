/*
 * Plays one video file from the app's private files directory, named by the "MediaPreviewPath"
 * argument. The fragment creates its ExoPlayer in onViewCreated, listens to it as a
 * Player.Listener to switch the play button icon, and releases it in onDestroyView. The back
 * button, the send button and system back all set RESULT_OK and finish the host activity.
 */
package com.valmeno.we_capture.fragments

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.valmeno.we_capture.R
import com.valmeno.we_capture.databinding.FragmentPreviewOnlyBinding
import com.valmeno.we_capture.utils.fitSystemWindows
import com.valmeno.we_capture.utils.getBottomMargin
import com.valmeno.we_capture.utils.onWindowInsets
import com.valmeno.we_capture.utils.setBottomMargin
import com.valmeno.we_capture.utils.setTopMargin
import java.io.File
import kotlin.math.abs

class PreviewOnlyFragment : BaseFragment<FragmentPreviewOnlyBinding>(R.layout.fragment_preview_only),
    Player.Listener {

    override val binding: FragmentPreviewOnlyBinding by lazy { FragmentPreviewOnlyBinding.inflate(layoutInflater) }

    /**
     * Falls back to an empty string when the argument is missing.
     */
    private var videoPath: String = ""
    private var player: ExoPlayer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustInsets()
        videoPath = arguments?.getString("MediaPreviewPath") ?: ""

        binding.btnBack.setOnClickListener { selfFinish() }
        binding.btnSend.setOnClickListener { selfFinish() }
        binding.btnPlay.setOnClickListener { playOrPause() }
        initializePlayer(videoPath)
    }

    private fun initializePlayer(videoPath: String) {
        player = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = player
        player?.addListener(this)
        // The path is taken as relative to filesDir, so "clip.mp4" resolves to filesDir/clip.mp4.
        val videoUri = Uri.fromFile(File("${requireContext().filesDir}/$videoPath"))
        player?.setMediaItem(MediaItem.fromUri(videoUri))
        player?.prepare()
        // Playback starts at once, and the resulting isPlaying change sets the pause icon.
        player?.play()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // Pause icon while playing, replay icon whenever playback stops, whether paused or
            // ended.
            binding.btnPlay.setBackgroundResource(R.drawable.ic_pause)
            binding.btnPlay.invalidate()
        } else {
            binding.btnPlay.setBackgroundResource(R.drawable.ic_replay)
            binding.btnPlay.invalidate()
        }
    }


    private fun adjustInsets() {
        activity?.window?.fitSystemWindows()
        binding.btnBack.onWindowInsets { v, insets ->
            v.setTopMargin(insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        // The layout's own margin is read once, before any inset pass. If it were read inside the
        // listener, each repeated inset dispatch would add the bar height again.
        val playBottomMargin = binding.btnPlay.getBottomMargin()
        binding.btnPlay.onWindowInsets { v, insets ->
            v.setBottomMargin(playBottomMargin + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    private fun selfFinish() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    private fun playOrPause() {
        if (player?.isPlaying == true) {
            player?.pause()
        } else {
            // Playback finished: restart from the beginning
            if (abs(
                    (player?.currentPosition ?: 0L) -
                            (player?.duration ?: 0L)
                ) < 100L
            ) {
                // For example, at 9950 ms of a 10000 ms clip the gap is 50 ms, which is under 100,
                // so playback restarts from 0.
                player?.seekTo(0L)
            }
            player?.play()
        }
    }

    override fun onBackPressed() {
        selfFinish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player built in initializePlayer; it must not be used after this call.
        player?.release()
    }
}
