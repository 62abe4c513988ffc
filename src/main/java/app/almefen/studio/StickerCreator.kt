/*
 * Builds one sticker from a draft inside a scratch folder in the app cache. animate turns the
 * draft's photo or video into an animated WebP and, for a video, hands back the cut clip. create
 * then picks the sound, encodes it to Opus and passes both files to the store for the given pack.
 * The scratch folder is deleted whether the steps succeed or throw, so its files are gone once
 * create returns.
 */
package app.almefen.studio

import android.content.Context
import android.net.Uri
import app.almefen.data.StickerStore
import app.almefen.domain.Draft
import app.almefen.domain.MediaKind
import app.almefen.domain.StickerLibrary
import app.almefen.media.ClipCutter
import app.almefen.media.LocalClip
import app.almefen.media.MediaReader
import app.almefen.media.StickerEncoder
import java.io.File
import java.io.IOException
import java.util.UUID

/** Turns a [Draft] into a sticker saved to disk: animate the media, add the sound, add it to the pack. */
class StickerCreator(
    private val context: Context,
    private val store: StickerStore,
    private val encoder: StickerEncoder,
    private val reader: MediaReader,
) {

    private val cutter = ClipCutter(context, reader)

    @Throws(IOException::class)
    fun create(draft: Draft, packId: String): StickerLibrary {
        // Every intermediate file of one run sits under this folder, named after the draft id, so
        // the finally block can remove them all at once.
        val work = File(context.cacheDir, "work/${draft.id}").apply { mkdirs() }
        return try {
            val animation = File(work, "animation.webp")
            val sound = File(work, "sound.opus")

            val ownSound = animate(draft, work, animation)
            // A separately picked sound with its own soundTrim wins over the video's audio. A
            // photo with no separate sound has neither, so error throws IllegalStateException
            // rather than IOException.
            val track = draft.sound?.let { LocalClip(it.file, draft.soundTrim) } ?: ownSound
                ?: error("no sound")
            encoder.encodeSound(track.file, track.trim, sound)

            // The random UUID keeps each sticker's name distinct within the pack.
            store.addSticker(packId, "sticker_${UUID.randomUUID()}", animation, sound)
        } finally {
            work.deleteRecursively()
        }
    }

    /** Animates the media and returns its audio, if it brings the sticker's sound. */
    @Throws(IOException::class)
    private fun animate(draft: Draft, work: File, animation: File): LocalClip? {
        // A draft with no media throws IllegalStateException.
        val media = draft.media ?: error("nothing to animate")
        val source = Uri.parse(media.uri)

        return if (media.kind == MediaKind.PHOTO) {
            val photo = File(work, "photo.png")
            reader.renderSticker(source, draft.framing, photo)
            // The framed still is rendered to a PNG first, then encoded as an animation lasting
            // the trim's length.
            encoder.encodePhoto(photo, draft.trim.lengthMs, draft.motion, animation)
            null // a photo carries no sound of its own
        } else {
            val clip = cutter.cut(source, draft.trim, File(work, "clip.mp4"))
            // A whole framing gives a null crop, so the full frame is encoded; otherwise the crop
            // is computed from the media's width and height.
            val crop = draft.framing.takeUnless { it.whole }?.crop(media.width, media.height)
            encoder.encodeVideo(clip.file, clip.trim, crop, animation)
            clip
        }
    }
}
