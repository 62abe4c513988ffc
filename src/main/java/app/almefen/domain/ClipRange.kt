/*
 * Holds a clip's start and length in seconds, and its constructor throws IllegalArgumentException
 * for a negative start or a length outside 1.0 to 9.5 inclusive.
 */
package app.almefen.domain

/**
 * The 1–9.5 seconds picked for a sticker.
 */
data class ClipRange(
    /** Where the clip begins in the original audio, in seconds. */
    val startSeconds: Double,
    /** The length of the clip, in seconds. */
    val durationSeconds: Double,
) {
    init {
        require(startSeconds >= 0) { "start must not be negative" }
        require(durationSeconds in MIN_SECONDS..MAX_SECONDS) {
            "duration out of range: $durationSeconds"
        }
    }

    companion object {
        const val MIN_SECONDS = 1.0

        const val MAX_SECONDS = 9.5
    }
}
