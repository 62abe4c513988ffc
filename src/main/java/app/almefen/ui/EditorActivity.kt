/*
 * Runs the editing screen for one saved draft, chosen by the id in the launching intent. Changes
 * to the studio's drafts feed receive(), which shows loading or failure until the draft has media
 * and then builds the screen once. After that, every control routes its edit through change(),
 * which saves the draft, hands it to the LoopPlayer and redraws with render(). A Runnable posted
 * on each animation frame between onStart and onStop keeps the loop going and moves the position,
 * play badge and beat. Photo and frame decoding run on one background thread, and their results
 * come back to the main thread.
 */
package app.almefen.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.almefen.R
import app.almefen.databinding.ActivityEditorBinding
import app.almefen.domain.Draft
import app.almefen.domain.DraftStep
import app.almefen.domain.Media
import app.almefen.domain.MediaKind
import app.almefen.domain.Motion
import app.almefen.domain.Sound
import app.almefen.domain.Trim
import app.almefen.studio
import com.google.android.material.slider.Slider
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

/**
 * The editing screen.
 *
 * It shows what the [Draft] holds and forwards what the preview, the part,
 * and the other controls report. Every edit is saved to the draft, and the
 * screen is rendered again from the result.
 */
class EditorActivity : AppCompatActivity() {

    private lateinit var views: ActivityEditorBinding
    /**
     * The latest copy of the draft; receive() and change() replace it, and most members unwrap it
     * with !!.
     */
    private var draft: Draft? = null
    /**
     * Created in onCreate; it stays null only when onCreate finished early, which is why onStart
     * and onStop check it.
     */
    private var player: LoopPlayer? = null
    /**
     * What the user last asked for, so resume() and onStart only restart playback the user did not
     * pause.
     */
    private var wantsToPlay = true

    /** Whether the screen was already built around the prepared media. */
    private var mediaShown = false

    /** The newest request for timeline frames, to drop the ones arriving late. */
    private val framesRequest = AtomicInteger()

    /** Off the main thread: still photos and timeline frames decode here. */
    private val pictures = Executors.newSingleThreadExecutor()

    /** Where the shown window of a long video starts. */
    private var windowStartMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // The screen ends at once when the extra is missing or the studio no longer has that
        // draft.
        val opened = intent.getStringExtra(DRAFT)
            ?.let { studio.draft(it) }
            ?: return finish()

        draft = opened
        views = ActivityEditorBinding.inflate(layoutInflater)
        setContentView(views.root)
        views.root.keepClearOfSystemBars()

        // The player must exist before any listener or observer below can call it with !!.
        player = LoopPlayer(this, views.preview.screen, views.preview::revealVideo)
        listenToControls()

        // The save sheet reports back once the draft is saved: leave the editor.
        supportFragmentManager.setFragmentResultListener("saved", this) { _, _ -> finish() }

        // Follows the draft it was opened on as the studio's drafts change.
        studio.drafts.observe(this) { receive(studio.draft(draft!!.id)) }
    }

    override fun onStart() {
        super.onStart()
        // Null only after an early finish in onCreate, when there is nothing to play or refresh.
        val player = player ?: return
        if (wantsToPlay) player.play()
        // Starts the per-frame refresh; it posts itself again each frame until onStop removes it.
        views.root.postOnAnimation(refresh)
    }

    override fun onStop() {
        super.onStop()
        val player = player ?: return
        views.root.removeCallbacks(refresh)
        player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdownNow interrupts any decode that is still running, and execute() on this executor
        // is refused after this point.
        pictures.shutdownNow()
        player?.release()
    }

    /** Applies the sound picked in the sound sheet; null drops the picked sound. */
    fun useSound(sound: Sound?) {
        // Picking a sound counts as a request to play, even if the user had paused before.
        wantsToPlay = true
        change { if (sound == null) it.copy(sound = null) else it.withSound(sound) }
        player!!.play()
    }

    private fun listenToControls() {
        views.back.setOnClickListener { finish() }
        views.preview.setOnClickListener { togglePlaying() }
        views.preview.onFramed = { rect -> change { it.copy(framing = rect) } }

        views.framing.addOnButtonCheckedListener { _, button, isChecked ->
            if (isChecked) change { it.copy(framing = it.framing.copy(whole = button == R.id.whole)) }
        }

        views.motion.addOnButtonCheckedListener { _, button, isChecked ->
            if (isChecked) change { it.copy(motion = if (button == R.id.beat) Motion.BEAT else Motion.STILL) }
        }

        views.part.onTrimming = { trim, position ->
            player!!.scrubTo(position)
            change { it.copy(trim = trim) }
        }
        views.part.onTrimmed = ::resume

        views.soundPart.onTrimming = { trim, _ ->
            player!!.pause()
            change { it.copy(soundStartMs = trim.startMs) }
        }
        views.soundPart.onTrimmed = ::resume

        views.seeker.addOnChangeListener { _, value, fromUser ->
            if (fromUser) moveWindow(value.toLong())
        }
        views.seeker.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = player!!.pause()
            override fun onStopTrackingTouch(slider: Slider) {
                loadFrames() // the frames for where the window now is
                resume()
            }
        })

        views.sound.setOnClickListener { chooseSound() }
        views.next.setOnClickListener { goOn() }
    }

    /** The prepared media arrives here: the screen builds itself around it. */
    private fun receive(latest: Draft?) {
        if (latest == null) return finish() // the draft is gone — so is the screen
        // Later draft updates are ignored once the media is shown, because from then on this
        // screen's own edits drive the draft.
        if (mediaShown) return // only the first arrival of the media builds the screen
        draft = latest

        val media = latest.media
        // No media yet means loading or failed, so the status replaces the controls until an
        // update brings media.
        if (media == null) return showLoading(latest.step)

        mediaShown = true
        showMedia(media)
        render()
        // The draft is read again after render(), because render() can depend on draft having been
        // set above.
        player!!.show(draft!!)
        player!!.play()
    }

    /** Shows the loading progress, or the failure with a retry. */
    private fun showLoading(step: DraftStep) {
        // Any step other than Loading shows its failure reason, and it shows null text when the
        // step is not Failed.
        val failed = step as? DraftStep.Failed
        views.controls.visibility = View.GONE
        views.playBadge.visibility = View.GONE

        views.status.visibility = View.VISIBLE
        views.status.text = when (step) {
            is DraftStep.Loading -> loadingText(step)
            else -> failed?.reason
        }
        views.progress.showProgress(failed == null, (step as? DraftStep.Loading)?.percent)
        // The forward button is only shown for a failure, so its retry label only appears then,
        // and goOn() sends it to studio.retry.
        views.next.visibility = if (failed != null) View.VISIBLE else View.INVISIBLE
        views.next.setText(R.string.retry)
    }

    private fun showMedia(media: Media) {
        views.progress.visibility = View.GONE
        views.status.visibility = View.GONE
        views.controls.visibility = View.VISIBLE
        views.next.visibility = View.VISIBLE
        val isPhoto = media.kind == MediaKind.PHOTO
        views.motion.visibility = if (isPhoto) View.VISIBLE else View.GONE
        views.framing.check(if (draft!!.framing.whole) R.id.whole else R.id.crop)
        views.motion.check(if (draft!!.motion == Motion.BEAT) R.id.beat else R.id.still)

        // The poster is already on disk — the preview shows something at once.
        val poster = media.thumbnail?.let { BitmapFactory.decodeFile(it.path) }
        views.preview.show(media.width, media.height, poster)

        if (isPhoto) loadPhoto(media) else prepareTimeline(media)
    }

    /** Decodes the photo in the background and shows it once it is ready. */
    private fun loadPhoto(media: Media) {
        pictures.execute {
            // When reading the photo fails, the poster stays in the preview.
            val picture = runCatching { studio.reader.bitmap(Uri.parse(media.uri)) }.getOrNull() ?: return@execute
            runOnUiThread {
                // The activity can be destroyed while the decode runs, and its views must not be
                // touched after that.
                if (!isDestroyed) views.preview.show(media.width, media.height, picture)
            }
        }
    }

    private fun prepareTimeline(media: Media) {
        // The part covering more than MAX_PART_MS is hidden behind the seeker. Example: 45 000 ms
        // of video leaves 15 000 ms to scroll, and a trim starting at 20 000 ms opens the window
        // at 15 000 ms.
        val hidden = media.durationMs - MAX_PART_MS
        views.seeker.visibility = if (hidden > 0) View.VISIBLE else View.GONE
        if (hidden > 0) {
            windowStartMs = draft!!.trim.startMs.coerceAtMost(hidden)
            views.seeker.valueTo = hidden.toFloat()
            views.seeker.value = windowStartMs.toFloat()
        }
        loadFrames()
    }

    private fun loadFrames() {
        val media = draft!!.media ?: return
        // Each call becomes the newest request, so any frames still arriving for an older window
        // are dropped.
        val request = framesRequest.incrementAndGet()
        val frames = arrayOfNulls<Bitmap>(FRAMES)
        val length = media.durationMs.coerceAtMost(MAX_PART_MS)
        // FRAMES moments are spread evenly over the window. Example: a window starting at 5 000 ms
        // with a 30 000 ms length gives 5 000, 8 000, …, 32 000 ms.
        val moments = frames.indices.map { windowStartMs + it * length / FRAMES }
        pictures.execute {
            runCatching {
                studio.reader.frames(Uri.parse(media.uri), moments) { index, frame ->
                    runOnUiThread {
                        frames[index] = frame
                        // Late deliveries must not draw over the frames of a newer request.
                        if (request == framesRequest.get()) views.part.setFrames(frames)
                    }
                    // The callback answers false once a newer request exists or the screen is
                    // destroyed.
                    request == framesRequest.get() && !isDestroyed
                }
            }
        }
    }

    /** The seeker moved: shift the window and the trim's start with it. */
    private fun moveWindow(startMs: Long) {
        windowStartMs = startMs
        player!!.scrubTo(startMs)
        change { it.copy(trim = it.trim.copy(startMs = startMs)) }
    }

    /** Applies one edit to the draft, saves it, and rebuilds on the result. */
    private fun change(edit: (Draft) -> Draft) {
        // Edits that arrive before the media has loaded are dropped, and so is any edit that
        // returns an equal draft, which therefore causes no save and no redraw.
        if (draft!!.media == null) return // while it loads there is nothing to edit
        val updated = edit(draft!!)
        if (updated == draft) return

        draft = updated
        studio.save(draft!!)
        player!!.show(draft!!)
        render()
    }

    /** Sets every part and the frame to what the draft holds now. */
    private fun render() {
        val media = draft!!.media ?: return
        val sound = draft!!.sound
        val isPhoto = media.kind == MediaKind.PHOTO
        views.preview.setFraming(draft!!.framing)

        // For a photo the part spans the sound, so it is hidden when no sound is chosen. For a
        // video it spans the whole video.
        showPart(isPhoto, if (isPhoto) sound?.durationMs else media.durationMs)
        // A photo's part trims the sound, so it draws the sound's peaks.
        if (isPhoto) views.part.setPeaks(sound?.peaks ?: emptyList())

        // The separate sound part only appears for a video that has a chosen sound.
        views.soundPart.visibility = if (isPhoto || sound == null) View.GONE else View.VISIBLE
        if (sound != null && !isPhoto) {
            views.soundPart.setPeaks(sound.peaks)
            views.soundPart.show(sound.durationMs, draft!!.soundTrim, false, draft!!.soundTrim.startMs - 15_000L)
        }
        // Without a chosen sound, the title tells whether the media has its own sound.
        views.soundTitle.text = sound?.title ?: getString(if (media.hasSound) R.string.original_sound else R.string.no_sound)

        // While the draft still needs a sound, the step forward opens the chooser.
        views.next.setText(if (draft!!.needsSound) R.string.choose_sound else R.string.next)
    }

    private fun showPart(isPhoto: Boolean, totalMs: Long?) {
        views.part.visibility = if (totalMs != null) View.VISIBLE else View.GONE
        views.partTitle.visibility = if (totalMs != null) View.VISIBLE else View.GONE
        if (totalMs == null) return
        // A photo's part previews from 15 s before the trim start, never below zero, and a video's
        // part previews from the seeker's window.
        val previewFrom = if (isPhoto) (draft!!.trim.startMs - 15_000L).coerceAtLeast(0L) else windowStartMs
        views.part.show(totalMs, draft!!.trim, true, previewFrom)
        views.partTitle.text = getString(if (isPhoto) R.string.sound_part else R.string.video_part, secondsText(draft!!.trim.lengthMs))
    }

    /** The step forward, whatever the screen is showing. */
    private fun goOn() {
        // Before the media exists, the only way forward is to retry loading it.
        if (draft!!.media == null) {
            studio.retry(draft!!.id)
            return
        }
        if (draft!!.needsSound) return chooseSound()

        player!!.pause()
        SaveSheet.open(supportFragmentManager, listOf(draft!!.id))
    }

    private fun chooseSound() {
        player!!.pause()
        // The original can be restored when a sound is picked and the media has its own.
        val withOriginal = draft!!.sound != null && draft!!.media?.hasSound == true
        SoundSheet.open(supportFragmentManager, withOriginal)
    }

    private fun togglePlaying() {
        // The state is read from the player, so a tap always flips what is actually happening.
        wantsToPlay = !player!!.isPlaying
        if (wantsToPlay) player!!.play() else player!!.pause()
    }

    internal fun resume() {
        if (wantsToPlay) player!!.play()
    }

    /** Updates the play badge, the position, and the beat from the player's clock. */
    private fun showPosition() {
        if (draft!!.media == null) return
        val position = player!!.positionMs

        // The badge shows only while paused and only when there is something to hear or see move:
        // a video, or a chosen sound.
        views.playBadge.visibility =
            if (!player!!.isPlaying && (draft!!.media?.kind == MediaKind.VIDEO || draft!!.sound != null)) View.VISIBLE else View.GONE
        // The position only follows the player while it plays.
        if (player!!.isPlaying) views.part.setPosition(position)

        // Only a photo set to beat pulses.
        val beat = if (draft!!.motion == Motion.BEAT && draft!!.media?.kind == MediaKind.PHOTO) beatAt(position, draft!!.trim) else 1f
        views.preview.beat(beat)
    }

    /** The scale of one beat: dips away and back, twice a second. */
    private fun beatAt(positionMs: Long, trim: Trim): Float {
        // The time is measured from the trim start, so each loop starts at full size. Example: 0 s
        // gives 1.0, 0.25 s gives 0.94, and 0.5 s gives 1.0 again.
        val seconds = (positionMs - trim.startMs) / 1000.0
        return (0.94 + 0.06 * abs(cos(2 * PI * seconds))).toFloat()
    }

    private val refresh = object : Runnable {
        override fun run() {
            // This runs once per frame, so the loop and the position stay in step with the
            // display.
            player!!.keepLooping()
            showPosition()
            views.root.postOnAnimation(this)
        }
    }

    companion object {
        private const val FRAMES = 10
        private const val DRAFT = "draft"
        /**
         * The longest part of a video that can be shown at once. Longer media gets the seeker.
         */
        private const val MAX_PART_MS = 30_000L

        /**
         * Builds the intent that onCreate reads. The draft id goes under the same key it looks up.
         */
        fun intent(context: Context, draftId: String): Intent =
            Intent(context, EditorActivity::class.java).putExtra(DRAFT, draftId)
    }
}
