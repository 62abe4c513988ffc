/*
 * Drives two ExoPlayers, one for a video's picture and one for a separate sound file, with a
 * polled loop rather than a repeat mode. play seeks each player to its trim start, and
 * keepLooping, which the caller must call often, restarts both once the leader passes its trim end
 * or finishes. show must be called again whenever the draft changes; load swaps media only when
 * the URI differs, so an unchanged source keeps its prepared state. release frees both players.
 */
package app.almefen.ui

import android.content.Context
import android.net.Uri
import android.view.TextureView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import app.almefen.domain.Draft
import app.almefen.domain.MediaKind
import app.almefen.domain.Trim

/**
 * Plays the media looping over its trim, and the draft's sound over its own trim on a separate
 * player. The media's own audio is muted while a separate sound is loaded.
 */
class LoopPlayer(context: Context, screen: TextureView, onFirstFrame: () -> Unit) {

    private val video = ExoPlayer.Builder(context).build()
    private val sound = ExoPlayer.Builder(context).build()

    private var videoUri: String? = null
    private var soundUri: String? = null
    private var videoTrim: Trim? = null
    /**
     * A placeholder until show sets the draft's sound trim.
     */
    private var soundTrim = Trim(0, 1)

    var isPlaying = false
        private set

    /** The current position of the player that runs the loop. */
    val positionMs: Long get() = leader?.currentPosition ?: 0

    /** The player that runs the loop: the media for video, else the sound if there is one. */
    private val leader: ExoPlayer? get() = if (videoUri != null) video else sound.takeIf { soundUri != null }

    init {
        video.setVideoTextureView(screen)
        video.addListener(object : Player.Listener {
            override fun onRenderedFirstFrame() = onFirstFrame()
        })
    }

    fun show(draft: Draft) {
        val media = draft.media ?: return

        // Photos get no video trim, so keepLooping falls back to the sound's trim.
        videoTrim = draft.trim.takeIf { media.kind == MediaKind.VIDEO }
        soundTrim = draft.soundTrim

        // Only a video goes into the video player; its audio plays only when there is no separate sound.
        val video = media.uri.takeIf { media.kind == MediaKind.VIDEO }
        videoUri = load(this.video, videoUri, video)
        soundUri = load(sound, soundUri, draft.sound?.let { Uri.fromFile(it.file).toString() })
        // The video's own audio is muted whenever a separate sound is loaded.
        this.video.volume = if (soundUri == null) 1f else 0f
    }

    fun play() {
        // isPlaying stays false when there is nothing to play.
        isPlaying = leader != null
        if (isPlaying) restart()
    }

    fun pause() {
        isPlaying = false
        video.pause()
        sound.pause()
    }

    /** Restarts the loop once it passes the end of its trim. Call often. */
    fun keepLooping() {
        val leader = leader ?: return
        // The media's loop sets the pace when there is a video; otherwise the sound's trim does.
        val end = (videoTrim ?: soundTrim).endMs
        // STATE_ENDED covers a trim that ends past the media's duration. For example, with a video
        // trim of 1000–3000 ms, reaching 3000 seeks both players back to their starts.
        val finished = leader.playbackState == Player.STATE_ENDED || leader.currentPosition >= end
        if (isPlaying && finished) restart()

        // With a video leading, the sound stops at the end of its own trim until the next restart.
        if (videoTrim != null && sound.isPlaying && sound.currentPosition >= soundTrim.endMs) {
            sound.pause()
        }
    }

    /** Shows a position of the media while it is held, so a trim is set against a real frame. */
    fun scrubTo(positionMs: Long) {
        pause()
        if (videoUri == null) return
        // Seeking to a key frame is quicker while scrubbing but not exact; start switches back to
        // EXACT.
        video.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        video.seekTo(positionMs)
    }

    fun release() {
        video.release()
        sound.release()
    }

    private fun restart() {
        videoTrim?.let { start(video, it) }
        if (soundUri != null) start(sound, soundTrim)
    }

    private fun start(player: ExoPlayer, trim: Trim) {
        player.setSeekParameters(SeekParameters.EXACT)
        player.seekTo(trim.startMs)
        player.play()
    }

    private fun load(player: ExoPlayer, loaded: String?, wanted: String?): String? {
        // A matching URI returns early, keeping the player's position and prepared state. A null
        // URI clears the player.
        if (wanted == loaded) return loaded
        if (wanted == null) player.clearMediaItems() else {
            player.setMediaItem(MediaItem.fromUri(wanted))
            player.prepare()
        }
        return wanted
    }
}
