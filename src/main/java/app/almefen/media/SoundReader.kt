/*
 * Makes a Sound from a media file by having the injected runFfmpeg write decoded samples to a
 * sibling ".wave" file. The waveform is built from those bytes, and the temporary file is deleted
 * whether reading succeeds or throws.
 */
package app.almefen.media

import app.almefen.domain.Sound
import app.almefen.domain.peaksOf
import app.almefen.domain.waveformArguments

import java.io.File
import java.io.IOException

// Reads the sound of a media file into its waveform peaks, decoding it through FFmpeg.
class SoundReader(private val runFfmpeg: (List<String>) -> Unit) {

    fun read(file: File, title: String): Sound {
        val wave = File(file.path + ".wave")
        try {
            runFfmpeg(waveformArguments(file.path, wave.path))
            // An empty or missing output file counts as no audio.
            if (wave.length() == 0L) throw IOException("this file has no sound")

            return Sound(
                file = file,
                title = title,
                durationMs = wave.length(),
                peaks = peaksOf(wave.readBytes(), PEAKS),
            )
        } finally {
            // The decoded samples are only needed for the peaks.
            wave.delete()
        }
    }

    private companion object {
        // Number of bars in the waveform.
        const val PEAKS = 400
    }
}
