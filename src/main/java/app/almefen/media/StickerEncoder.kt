/*
 * Encodes video, photo and sound stickers by calling the injected runFfmpeg and checking the size
 * of the file it writes. Video takes two passes: the first writes trimmed, optionally cropped
 * frames to a temporary file beside the output, and the second animates them. Photos go straight
 * to animation. Both animation paths retry through encodeWithinLimit, while a sound is encoded
 * once and only checked.
 */
package app.almefen.media

import app.almefen.domain.CropFractions
import app.almefen.domain.ENCODING_STEPS
import app.almefen.domain.EncodingStep
import app.almefen.domain.MAX_ANIMATION_BYTES
import app.almefen.domain.MAX_SOUND_BYTES
import app.almefen.domain.Motion
import app.almefen.domain.Trim
import app.almefen.domain.framesArguments
import app.almefen.domain.nextStep
import app.almefen.domain.photoAnimationArguments
import app.almefen.domain.soundArguments
import app.almefen.domain.videoAnimationArguments

import java.io.File
import java.io.IOException

/**
 * Turns videos, photos and sounds into sticker files by running ffmpeg with
 * the arguments built in the domain's encoding functions.
 */
class StickerEncoder(private val runFfmpeg: (List<String>) -> Unit) {

  @Throws(IOException::class)
  fun encodeVideo(source: File, trim: Trim, crop: CropFractions?, output: File) {
    // The frames file sits next to the output, so "s.webp" gets "s.webp.frames.mp4".
    val frames = File(output.path + ".frames.mp4")

    try {
      runFfmpeg(framesArguments(source.path, trim, crop, frames.path))

      encodeWithinLimit(output) { step ->
        videoAnimationArguments(
          frames.path,
          crop == null,
          step,
          output.path,
        )
      }
    } finally {
      // The temporary frames are removed whether both passes succeed or either one throws.
      frames.delete()
    }
  }

  @Throws(IOException::class)
  fun encodePhoto(photo: File, lengthMs: Long, motion: Motion, output: File) {
    encodeWithinLimit(output) { step ->
      photoAnimationArguments(photo.path, lengthMs, motion, step, output.path)
    }
  }

  @Throws(IOException::class)
  fun encodeSound(source: File, trim: Trim, output: File) {
    runFfmpeg(soundArguments(source.path, trim, output.path))

    // Zero bytes or more than 262,144 both fail, so 300,000 is rejected and 262,144 is accepted.
    if (output.length() !in 1L..MAX_SOUND_BYTES) {
      throw IOException("the sound is empty or too large")
    }
  }

  /** Encodes step by step, each lighter than the last, until the output fits. */
  @Throws(IOException::class)
  private fun encodeWithinLimit(
      output: File,
      arguments: (EncodingStep) -> List<String>,
  ) {
    // Starts from the first step and stops when nextStep returns null.
    var step: EncodingStep? = ENCODING_STEPS.first()

    while (step != null) {
      runFfmpeg(arguments(step))

      val bytes = output.length()
      if (bytes == 0L) throw IOException("the animation is empty")
      // An output of 600,000 bytes misses the 512,000 limit, so the loop asks nextStep for another
      // step based on those bytes.
      if (bytes <= MAX_ANIMATION_BYTES) return

      step = nextStep(step, bytes)
    }

    // Reached only after nextStep returns null while the output is still over the limit.
    throw IOException("the sticker is too heavy; choose a shorter part")
  }
}
