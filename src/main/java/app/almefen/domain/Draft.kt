/*
 * Keeps one draft's editor state as an immutable value. loaded and withSound return updated
 * copies, and the computed properties decide whether a sound must be picked, whether creating may
 * start and which part of the track is used.
 */
package app.almefen.domain

/**
 * What the editor is working on.
 *
 * A draft starts out loading, without media.
 */
data class Draft(
	val id: String,
	val origin: String,
	val step: DraftStep = DraftStep.Loading(),
	val media: Media? = null,
	val trim: Trim = Trim(startMs = 0L, lengthMs = MAX_STICKER_MS),
	val framing: Framing = Framing(),
	val motion: Motion = Motion.BEAT,
	val sound: Sound? = null,
	val soundStartMs: Long = 0L,
) {
	/** Media without a sound of its own needs one picked. */
	val needsSound: Boolean get() = media != null && sound == null && !media.hasSound

	/** Creating needs media with a sound, and the draft editing or failed. */
	val canCreate: Boolean get() = media != null && !needsSound && (step is DraftStep.Editing || step is DraftStep.Failed)

	/** The section of the picked track that is used; photos use the trim as it is. */
	val soundTrim: Trim get() {
		val sound = sound ?: return trim
		val isPhoto = media?.kind == MediaKind.PHOTO
		if (isPhoto) return trim
		// Keeps the section within the track. A 9,500 ms trim on a 12,000 ms track started at
		// 4,000 ms gives min(9,500, 8,000) = 8,000 ms.
		val length = minOf(trim.lengthMs, sound.durationMs - soundStartMs)
		return Trim(startMs = soundStartMs, lengthMs = length)
	}

	/** Applies a finished load and starts the editor on a sensible selection. */
	fun loaded(media: Media): Draft {
		// Videos get a trim suggested from their duration. Photos keep the current one until
		// withSound sets it from the track.
		val trim = if (media.kind == MediaKind.VIDEO) Trim.suggestedFor(media.durationMs) else this.trim
		return copy(step = DraftStep.Editing, media = media, trim = trim)
	}

	/** Takes a sound; photos take their length from the track. */
	fun withSound(newSound: Sound): Draft {
		val next = copy(sound = newSound)
		if (media?.kind != MediaKind.PHOTO) return next
		return next.copy(trim = Trim.suggestedFor(newSound.durationMs))
	}
}
