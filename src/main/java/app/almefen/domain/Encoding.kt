/*
 * Builds ffmpeg argument lists for stickers. framesArguments cuts the selection into a
 * near-lossless H.264 intermediate, the two animation builders turn it or a photo into a looping
 * WebP at an encoding step, and soundArguments and waveformArguments extract audio. nextStep moves
 * down ENCODING_STEPS when an animation comes out over MAX_ANIMATION_BYTES.
 */
package app.almefen.domain

import java.util.Locale

/** The side length of a sticker, in pixels. */
const val STICKER_SIDE = 512

/**
 * Byte limits are 512,000 for animations and 256 × 1024 = 262,144 for sounds.
 */
const val MAX_ANIMATION_BYTES = 512_000L
const val MAX_SOUND_BYTES = 256 * 1024L

/** Centres the frame on a sticker-sized square with transparent edges. */
private const val CENTERED = "pad=$STICKER_SIDE:$STICKER_SIDE:(ow-iw)/2:(oh-ih)/2:color=black@0"

/**
 * Normalizes loudness, then resamples to 48 kHz, correcting timestamps so the audio starts at
 * zero.
 */
private const val STICKER_SOUND = "loudnorm,aresample=48000:async=1:first_pts=0"

/** Encoder settings, from the sharpest to the lightest. */
val ENCODING_STEPS = listOf(
	EncodingStep(15, 60, 1.0),
	EncodingStep(15, 40, 0.8),
	EncodingStep(12, 40, 0.65),
	EncodingStep(12, 25, 0.5),
	EncodingStep(10, 25, 0.42),
	EncodingStep(8, 20, 0.3),
	EncodingStep(6, 10, 0.19),
	EncodingStep(5, 1, 0.1),
)

/**
 * The first lighter step expected to fit [MAX_ANIMATION_BYTES] after [current] produced
 * [bytes]; otherwise the lightest one, or null when there is none left.
 */
fun nextStep(current: EncodingStep, bytes: Long): EncodingStep? {
	// Scales the current relativeSize by the overshoot. A step at 1.0 that produced 1,024,000
	// bytes gives a target of 0.5.
	val target = current.relativeSize * MAX_ANIMATION_BYTES / bytes
	val lighter = ENCODING_STEPS.drop(ENCODING_STEPS.indexOf(current) + 1)
	// Takes the first lighter step at or under the target, else the lightest. After the last step
	// the list is empty and null ends the search.
	return lighter.firstOrNull { it.relativeSize <= target } ?: lighter.lastOrNull()
}

/**
 * Cuts the selection out of the media into intermediate frames, which the animation passes
 * then encode from.
 */
fun framesArguments(source: String, trim: Trim, crop: CropFractions?, output: String): List<String> {
	// Frames are cut at the first step's frame rate, and later passes resample from it.
	val rough = ENCODING_STEPS.first()
	val filters = listOfNotNull(
		"fps=${rough.framesPerSecond}",
		crop?.let { "crop=iw*${it.width.f5}:ih*${it.height.f5}:iw*${it.left.f5}:ih*${it.top.f5},scale=$STICKER_SIDE:$STICKER_SIDE" }
			?: "scale=$STICKER_SIDE:$STICKER_SIDE:force_original_aspect_ratio=decrease:force_divisible_by=2",
		"setsar=1",
	)
	return QUIET + part(source, trim) + listOf(
		"-an",
		"-vf", filters.joinToString(","),
		"-c:v", "libx264",
		"-preset", "ultrafast",
		// Visually lossless, bought cheaply: this is only an intermediate file.
		"-crf", "14",
		"-pix_fmt", "yuv420p",
		output,
	)
}

fun videoAnimationArguments(frames: String, whole: Boolean, step: EncodingStep, output: String): List<String> {
	// A video shown whole is padded to a square with transparent edges of equal size.
	val centered = if (whole) ",format=yuva420p,$CENTERED" else ""
	return QUIET + listOf(
		"-i", frames,
		"-an",
		"-vf", "fps=${step.framesPerSecond}$centered",
	) + animation(step, output)
}

fun photoAnimationArguments(photo: String, lengthMs: Long, motion: Motion, step: EncodingStep, output: String): List<String> {
	// Breathing, not sliding: the subject is never cut off, and the side stays even.
	val (fps, side) = when (motion) {
		// Alternates between two even sizes at two frames a second.
		Motion.STILL -> 2 to "512-2*mod(n,2)"
		// abs(cos) peaks twice a second, so the side swings between 2 × round(240.64) = 482 and
		// 512 and stays even.
		Motion.BEAT -> step.framesPerSecond to "2*round(256*(0.94+0.06*abs(cos(2*PI*t))))"
	}
	// Loops the one image as input, capped at lengthMs.
	return QUIET + listOf(
		"-loop", "1",
		"-framerate", "$fps",
		"-t", seconds(lengthMs),
		"-i", photo,
		"-vf", "format=rgba,scale=w='$side':h='$side':eval=frame,pad=$STICKER_SIDE:$STICKER_SIDE:(ow-iw)/2:(oh-ih)/2:color=black@0:eval=frame",
	) + animation(step, output)
}

/**
 * Mono Opus at 32 kbit/s. The output -t cuts the encoded sound to the trim length again.
 */
fun soundArguments(source: String, trim: Trim, output: String): List<String> = QUIET + part(source, trim) + listOf(
	"-vn",
	"-ac", "1",
	"-af", STICKER_SOUND,
	"-c:a", "libopus",
	"-b:a", "32k",
) + WITHOUT_METADATA + listOf("-t", seconds(trim.lengthMs), output)

/** The shape of the clip: raw mono 8-bit samples, 1000 per second. */
fun waveformArguments(source: String, output: String): List<String> = QUIET + listOf(
	"-i", source,
	"-vn",
	"-ac", "1",
	"-ar", "1000",
	"-f", "u8",
	output,
)

private fun animation(step: EncodingStep, output: String): List<String> = listOf(
	"-c:v", "libwebp_anim",
	"-lossless", "0",
	"-q:v", "${step.quality}",
	"-compression_level", "2",
	// Infinite repetitions.
	"-loop", "0",
) + WITHOUT_METADATA + output

/** Selects [trim] from [source], in seconds at millisecond precision. */
private fun part(source: String, trim: Trim): List<String> = listOf(
	"-ss", seconds(trim.startMs),
	"-t", seconds(trim.lengthMs),
	"-i", source,
)

/**
 * Reads nothing from stdin, overwrites outputs and logs only errors.
 */
private val QUIET = listOf("-nostdin", "-y", "-v", "error")

/** Strips metadata from the output. */
private val WITHOUT_METADATA = listOf("-map_metadata", "-1")

/** Five decimal places, locale-independent. */
private val Float.f5: String get() = "%.5f".format(Locale.ROOT, this)

/** Milliseconds as a seconds string with millisecond precision, wholly locale-independent. */
private fun seconds(milliseconds: Long): String = "%.3f".format(Locale.ROOT, milliseconds / 1000.0)
