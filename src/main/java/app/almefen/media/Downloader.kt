/*
 * Fetches one video or sound from a link with yt-dlp into a given folder and returns the single
 * file found there, and searches for sounds. prepare initialises the yt-dlp and FFmpeg libraries
 * before downloading. video clears the folder, sends a request with format, length and size
 * limits under the draft's process id, so cancel can stop it, and forwards clamped progress.
 */
package app.almefen.media

import android.content.Context
import app.almefen.domain.SOUND_RESULT_FORMAT
import app.almefen.domain.SoundResult
import app.almefen.domain.parseSoundResults
import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import java.io.IOException

/**
 * Downloads a link with yt-dlp.
 */
class Downloader(
    private val context: Context,
) {
    /** Needs doing once, before the first download. */
    fun prepare() {
        YoutubeDL.init(context)
        FFmpeg.init(context)
    }

    /**
     * Downloads the video and returns the file.
     *
     * [onProgress] is called with 0 to 100.
     * Finding nothing downloaded afterwards is reported with an exception.
     */
    fun video(
        id: String,
        link: String,
        directory: File,
        onProgress: (Int) -> Unit,
    ): File {
        // Emptying the folder first means any file found afterwards came from this download; a
        // filtered-out video leaves it empty.
        directory.deleteRecursively()
        directory.mkdirs()

        val request =
            YoutubeDLRequest(link)
                .addOption("--no-playlist")
                // Prefer up to 720p and H.264; take a single MP4 with audio and
                // video first, then any single file, then separate streams.
                .addOption("-S", "res:720,vcodec:h264")
                .addOption("-f", "b[ext=mp4]/b/bv*+ba")
                // Skip live streams and videos longer than 20 minutes.
                .addOption("--match-filters", "!is_live & duration<?1200")
                // Skip files larger than 150 MB.
                .addOption("--max-filesize", "150M")
                .addOption("-o", "${directory.path}/source.%(ext)s")

        // Progress arrives as a float; it is truncated and clamped, so 57.9 reports 57 and
        // anything above 100 reports 100.
        YoutubeDL.execute(request, id) { percent, _, _ ->
            onProgress(percent.toInt().coerceIn(0, 100))
        }

        // singleOrNull gives null both for an empty folder and for more than one file, and
        // listFiles gives null when the folder cannot be listed; each case throws IOException.
        return directory.listFiles()?.singleOrNull()
            ?: throw IOException("nothing was downloaded: the video may be live, too long or too large")
    }

    /** Stops the download running under [id], if any. */
    fun cancel(id: String) {
        YoutubeDL.destroyProcessById(id)
    }

    /** Searches for sounds matching [text]; long results are left out. */
    fun searchSounds(text: String): List<SoundResult> {
        val request = YoutubeDLRequest("ytsearch$SEARCH_RESULTS:$text")
            .addOption("--flat-playlist")
            .addOption("--print", SOUND_RESULT_FORMAT)
        return parseSoundResults(YoutubeDL.execute(request).out)
    }

    /** Downloads the audio of [link] into [directory] and returns the file. */
    fun sound(id: String, link: String, directory: File): File {
        directory.mkdirs()
        val request = YoutubeDLRequest(link)
            .addOption("--no-playlist")
            .addOption("-f", "ba/b")
            .addOption("-o", "${directory.path}/sound.%(ext)s")
        YoutubeDL.execute(request, id)
        return directory.listFiles()?.singleOrNull() ?: throw IOException("nothing was downloaded")
    }

    /** Updates yt-dlp to the latest stable release and returns its version. */
    fun update(): String {
        YoutubeDL.updateYoutubeDL(context, YoutubeDL.UpdateChannel.STABLE)
        // A null version name becomes an IllegalStateException.
        return checkNotNull(YoutubeDL.versionName(context)) { "the downloader has no version" }
    }

    private companion object {
        const val SEARCH_RESULTS = 10
    }
}
