/*
 * Turns a media URI into a local file plus trim window: a file URI is used in place, otherwise
 * only the trimmed span is cut into an MP4, and a whole-file copy is the fallback when cutting
 * fails. copyPart sets up the extractor and muxer and seeks to the sync sample before the start.
 * copySamples streams samples with rebased timestamps. The returned trim is shifted to point at
 * the same moment inside the cut file.
 */
package app.almefen.media

import android.content.ContentResolver
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.util.Log
import app.almefen.domain.Trim
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

internal class ClipCutter(
    private val context: Context,
    private val reader: MediaReader,
) {
    fun cut(uri: Uri, trim: Trim, target: File): LocalClip {
        // A file URI keeps its original trim and nothing is written to target.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return LocalClip(File(checkNotNull(uri.path)), trim)
        }
        return try {
            val lead = copyPart(uri, trim, target)
            // Only the start moves and the length stays, e.g. a 5300 ms start with a sync sample
            // at 4000 ms becomes 1300 ms in the cut file.
            LocalClip(target, Trim(lead, trim.lengthMs))
        } catch (error: Exception) {
            // If the part can't be cut out, fall back to copying the whole source.
            when (error) {
                is IOException,
                is IllegalArgumentException,
                is IllegalStateException -> wholeFile(uri, trim, target, error)
                else -> throw error
            }
        }
    }

    private fun wholeFile(uri: Uri, trim: Trim, target: File, cause: Exception): LocalClip {
        Log.i("ClipCutter", "Copying the whole file", cause)
        return LocalClip(reader.copy(uri, target), trim)
    }

    private fun copyPart(source: Uri, trim: Trim, target: File): Long {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(context, source, null)
            val formats = List(extractor.trackCount) { extractor.getTrackFormat(it) }
            // Keeps the first video track and the first audio track, in that order, and drops a
            // kind with no match, so zero to two indices remain.
            val tracks = listOf("video/", "audio/")
                .map { kind ->
                    formats.indexOfFirst { format -> format.getString(MediaFormat.KEY_MIME).orEmpty().startsWith(kind) }
                }
                .filter { it >= 0 }
            tracks.forEach(extractor::selectTrack)

            // Seeking to the preceding sync sample lets the cut begin on a key frame; a failing
            // check throws IllegalStateException, which cut answers with a whole-file copy.
            extractor.seekTo(trim.startMs * 1_000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val origin = extractor.sampleTime
            check(origin >= 0) { "the part has no samples" }

            val muxer = MediaMuxer(target.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                val outputs = tracks.associateWith { muxer.addTrack(formats[it]) }
                // Rotation comes from the first kept track, the video one when present, and has to
                // be set before start.
                formats[tracks.first()].optional(MediaFormat.KEY_ROTATION)?.let(muxer::setOrientationHint)
                muxer.start()
                // One buffer serves every track, so it takes the largest declared maximum input
                // size, raised to at least MIN_BUFFER below.
                val size = tracks.fold(formats[tracks.first()].optional(MediaFormat.KEY_MAX_INPUT_SIZE) ?: 0) { current, track ->
                    maxOf(current, formats[track].optional(MediaFormat.KEY_MAX_INPUT_SIZE) ?: 0)
                }

                copySamples(
                    extractor = extractor,
                    muxer = muxer,
                    trackMap = outputs,
                    startUs = origin,
                    endUs = trim.endMs * 1_000 + TAIL_US,
                    bufferSize = maxOf(size, MIN_BUFFER),
                )
                muxer.stop()
            } finally {
                muxer.release()
            }

            // Offset of the requested start inside the cut file, which begins at the preceding sync sample.
            return (trim.startMs - origin / 1_000).coerceAtLeast(0)
        } finally {
            extractor.release()
        }
    }

    private fun copySamples(
        extractor: MediaExtractor,
        muxer: MediaMuxer,
        trackMap: Map<Int, Int>,
        startUs: Long,
        endUs: Long,
        bufferSize: Int,
    ) {
        val buffer = ByteBuffer.allocate(bufferSize)
        val info = MediaCodec.BufferInfo()

        // Ends when the stream runs out, where sampleTime is negative, or at the first sample past
        // endUs.
        while (extractor.sampleTime in 0..endUs) {
            val read = extractor.readSampleData(buffer, 0)
            if (read < 0) break
            // Rebasing puts the sync sample found by the seek at time zero.
            val time = extractor.sampleTime - startUs
            info.set(
                0,
                read,
                time,
                if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                    MediaCodec.BUFFER_FLAG_KEY_FRAME
                } else {
                    0
                },
            )
            // Samples from another track that lie before that sync sample get a negative time and
            // are skipped.
            if (time >= 0) {
                muxer.writeSampleData(trackMap.getValue(extractor.sampleTrackIndex), buffer, info)
            }
            extractor.advance()
        }
    }

    private fun MediaFormat.optional(name: String): Int? = if (containsKey(name)) getInteger(name) else null

    private companion object {
        const val TAIL_US = 500_000L
        const val MIN_BUFFER = 4 * 1024 * 1024
    }
}
