/*
 * Plays a file from the app's private files directory with ExoPlayer and lets the user pause,
 * resume or replay it. onViewCreated reads the relative path from the "MediaPreviewPath" argument,
 * wires the buttons and builds the player. The fragment registers itself as the player's listener
 * so playback state drives the play button icon. Back, send and the system back press all close
 * the host activity with RESULT_OK. The player is released in onDestroyView.
 */
package com.valmeno.we_capture.fragments

import android.app.Activity.RESULT_OK
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.valmeno.we_capture.R
import com.valmeno.we_capture.databinding.FragmentAudioBinding
import com.valmeno.we_capture.utils.fitSystemWindows
import com.valmeno.we_capture.utils.getBottomMargin
import com.valmeno.we_capture.utils.onWindowInsets
import com.valmeno.we_capture.utils.setBottomMargin
import com.valmeno.we_capture.utils.setTopMargin
import java.io.File
import kotlin.math.abs

class AudioFragment :
    BaseFragment<FragmentAudioBinding>(R.layout.fragment_audio), Player.Listener {

    override val binding: FragmentAudioBinding by lazy {
        FragmentAudioBinding.inflate(
            layoutInflater
        )
    }

    private var videoPath: String = ""
    private var player: ExoPlayer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustInsets()
        // Holds a path relative to filesDir; initializePlayer prefixes it.
        videoPath = arguments?.getString("MediaPreviewPath").orEmpty()
        binding.btnBack.setOnClickListener { selfFinish() }
        binding.btnSend.setOnClickListener { selfFinish() }
        binding.btnPlay.setOnClickListener { playOrPause() }
        initializePlayer(videoPath)
    }

    private fun initializePlayer(videoPath: String) {
        player = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = player
        // Registering this fragment is what makes onIsPlayingChanged update the button.
        player?.addListener(this)
        // For example, "clip.mp4" resolves to "<filesDir>/clip.mp4".
        val filePath = "${requireContext().filesDir}/$videoPath"
        val videoUri = Uri.fromFile(File(filePath))
        val mediaItem = MediaItem.fromUri(videoUri)
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.play()
    }

    /**
     * Any non-playing state shows the replay icon, including a pause partway through.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            binding.btnPlay.setBackgroundResource(R.drawable.ic_pause)
            binding.btnPlay.invalidate()
        } else {
            binding.btnPlay.setBackgroundResource(R.drawable.ic_replay)
            binding.btnPlay.invalidate()
        }
    }

    private fun adjustInsets() {
        activity?.window?.fitSystemWindows()
        binding.btnBack.onWindowInsets { view, windowInsets ->
            view.setTopMargin(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        // Adds the bottom system bar inset on top of the margin the button already has.
        binding.btnPlay.onWindowInsets { view, windowInsets ->
            view.setBottomMargin(view.getBottomMargin() + windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    private fun selfFinish() {
        activity?.setResult(RESULT_OK)
        activity?.finish()
    }

    private fun playOrPause() {
        if (player?.isPlaying == true) {
            player?.pause()
        } else {
            // Restart from the beginning when playback has reached the end
            if (abs((player?.currentPosition ?: 0L) - (player?.duration ?: 0L)) < 100) {
                player?.seekTo(0)
            }
            player?.play()
        }
    }

    /**
     * Reached through the back callback that BaseFragment registers.
     */
    override fun onBackPressed() {
        selfFinish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player's decoders once the view that shows it is gone.
        player?.release()
    }


}
