/*
 * Splits 8-bit samples into count near-equal slices, keeps each slice's largest distance from
 * silence, then divides all of them by the loudest.
 */
package app.almefen.domain

import kotlin.math.abs

private const val SILENCE = 128

/**
 * Reduces raw unsigned 8-bit samples (silence at 128) to [count] peak heights
 * between 0 and 1, ready to be drawn.
 */
fun peaksOf(samples: ByteArray, count: Int): List<Float> {
    if (samples.isEmpty()) return emptyList()
    val peaks = (0 until count).map { slice ->
        val from = (samples.size.toLong() * slice / count).toInt()
        val to = (samples.size.toLong() * (slice + 1) / count).toInt()
            .coerceIn(from + 1, maxOf(samples.size, from + 1))
        (from until minOf(to, samples.size))
            .maxOfOrNull { abs((samples[it].toInt() and 0xFF) - SILENCE) } ?: 0
    }
    // Clamping to 1 avoids dividing by zero when every sample is silent, so all peaks come out 0.
    val loudest = peaks.max().coerceAtLeast(1)
    return peaks.map { it.toFloat() / loudest }
}
