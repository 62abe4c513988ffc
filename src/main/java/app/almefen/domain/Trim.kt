/*
 * Keeps a sound's selected window within the sticker length limits as its start, end or whole span
 * is dragged, each move returning a new Trim; suggestedFor gives the first window for a clip.
 */
package app.almefen.domain

const val MAX_STICKER_MS = 9_500L

private const val MIN_STICKER_MS = 500L
private const val SUGGESTED_MS = 4_000L

/**
 * The media window selected for a sound, in milliseconds.
 */
data class Trim(val startMs: Long, val lengthMs: Long) {

    val endMs: Long get() = startMs + lengthMs

    /**
     * Moves the start handle to [newStartMs], keeping the sound's end fixed and
     * the length between [MIN_STICKER_MS] and [MAX_STICKER_MS].
     */
    fun withStart(newStartMs: Long): Trim {
        // A window ending at 12000 lets the start range from 2500 to 11500, so dragging it to 1000
        // gives start 2500 and length 9500.
        val earliest = (endMs - MAX_STICKER_MS).coerceAtLeast(0)
        val latest = (endMs - MIN_STICKER_MS).coerceAtLeast(earliest)
        val start = newStartMs.coerceIn(earliest, latest)
        return Trim(startMs = start, lengthMs = endMs - start)
    }

    /** Moves the end handle, keeping the sound's start fixed. */
    fun withEnd(newEndMs: Long, totalMs: Long): Trim {
        val longest = minOf(MAX_STICKER_MS, totalMs - startMs)
        // The lower bound drops to longest when fewer than 500 ms remain after the start, because
        // coerceIn throws when its minimum exceeds its maximum; start 4800 in a 5000 ms clip fixes
        // the length at 200.
        return copy(lengthMs = (newEndMs - startMs).coerceIn(minOf(MIN_STICKER_MS, longest), longest))
    }

    /**
     * Moves the whole window, keeping its length and keeping it inside the
     * sound. The upper bound keeps `coerceIn` valid when the window is longer
     * than the sound.
     */
    fun movedTo(newStartMs: Long, totalMs: Long): Trim =
        copy(startMs = newStartMs.coerceIn(0, (totalMs - lengthMs).coerceAtLeast(0)))

    companion object {
        /**
         * The whole clip up to 9.5s, otherwise the first 4 seconds.
         */
        fun suggestedFor(totalMs: Long): Trim {
            require(totalMs > 0) { "the media has no duration" }
            return Trim(
                startMs = 0,
                lengthMs = if (totalMs <= MAX_STICKER_MS) totalMs else SUGGESTED_MS,
            )
        }
    }
}
