/*
 * Plays a recorded video from the app's private files directory in an ExoPlayer view, and lets the
 * user either return it to the calling activity or step back in the navigation stack.
 * onViewCreated applies window insets, reads the relative path argument, wires the buttons and
 * then builds the player, which starts playing at once. The fragment registers itself as the
 * player's listener, so onIsPlayingChanged keeps the play button icon in step with playback. The
 * single player instance is shared by playOrPause and onDestroyView, which releases it when the
 * view is destroyed.
 */
package com.valmeno.we_capture.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.Navigation
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.valmeno.we_capture.R
import com.valmeno.we_capture.databinding.FragmentPreviewVideoBinding
import com.valmeno.we_capture.utils.fitSystemWindows
import com.valmeno.we_capture.utils.getBottomMargin
import com.valmeno.we_capture.utils.onWindowInsets
import com.valmeno.we_capture.utils.setBottomMargin
import com.valmeno.we_capture.utils.setTopMargin
import java.io.File
import kotlin.math.abs

class PreviewVideoFragment :
    BaseFragment<FragmentPreviewVideoBinding>(R.layout.fragment_preview_video), Player.Listener {

    /**
     * Created in initializePlayer and released in onDestroyView; it is null until the view has
     * been created.
     */
    private var player : ExoPlayer? = null

    override val binding: FragmentPreviewVideoBinding by lazy { FragmentPreviewVideoBinding.inflate(layoutInflater) }

    /**
     * Path relative to the app's files directory, read from the relVideoFile argument; it stays
     * empty when that argument is missing.
     */
    private var videoPath: String = ""

    /**
     * Caches the play button's bottom margin from the layout, so each insets callback adds the bar
     * height to that base rather than to a margin that was already enlarged.
     */
    private var playBaseBottomMargin: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustInsets()

        videoPath = arguments?.getString("relVideoFile") ?: ""


        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        binding.btnSend.setOnClickListener {
            sendVideo()
        }

        binding.btnPlay.setOnClickListener {
            playOrPause()
        }

        initializePlayer(videoPath)
    }

    private fun initializePlayer(videoPath: String) {
        player = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = player
        player?.addListener(this)

        // Joins filesDir and the relative path with a slash, so a path of clips/v1.mp4 resolves to
        // clips/v1.mp4 inside the app's files directory.
        val videoPathToPlay = requireContext().filesDir.toString() + "/" + videoPath
        val mediaItem = MediaItem.fromUri(Uri.fromFile(File(videoPathToPlay)))
        player?.setMediaItem(mediaItem)

        player?.prepare()
        // Calling play right after prepare makes playback start by itself as soon as the media is
        // ready.
        player?.play()
    }

    /**
     * Every non-playing state, whether a user pause, buffering or the end of the video, shows the
     * replay icon.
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
        binding.btnBack.onWindowInsets { v, ins ->
            v.setTopMargin(ins.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        // Reads the layout margin only on the first call and reuses the cached value afterwards.
        val baseMargin = playBaseBottomMargin ?: binding.btnPlay.getBottomMargin().also { playBaseBottomMargin = it }
        binding.btnPlay.onWindowInsets { v, ins ->
            v.setBottomMargin(baseMargin + ins.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    /**
     * Hands back the relative path, not the full file path, under the VideoPath extra and finishes
     * the host activity, so the result goes to whatever started that activity for a result.
     */
    private fun sendVideo() {
        val intent = Intent()
        intent.putExtra("VideoPath", videoPath)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }


    private fun playOrPause() {
        if (player?.isPlaying == true) {
            player?.pause()
        } else {
            // Restart from the beginning when playback has reached the end
            val distanceFromEnd = abs((player?.currentPosition ?: 0L) - (player?.duration ?: 0L))
            if (distanceFromEnd < 100L) player?.seekTo(0L)
            player?.play()
        }
    }

    override fun onBackPressed() {
        // Uses the navigation controller found from the fragment's view and does nothing if the
        // view is already gone.
        view?.let { Navigation.findNavController(it).popBackStack() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
    }
}
