/*
 * Runs sticker creation and downloader updates on one background thread and reports them as a
 * single screen state. The create path fetches the video, encodes sound then animation into the
 * cache, imports both into the pack store and publishes the new sticker with the pack count. Every
 * change, from any thread, passes through publish, which rewrites current under a lock and posts
 * it.
 */
package app.almefen.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.almefen.R
import app.almefen.domain.ClipRange
import app.almefen.domain.failureReason
import app.almefen.media.FfmpegRunner
import app.almefen.media.StickerEncoder
import app.almefen.media.VideoDownloader
import app.almefen.provider.stickerPackStore
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Owns the slow work so it survives rotation. State is published whole through
 * LiveData (one atomic value), which avoids field races between the background
 * threads that update it.
 */
class StickerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One thread runs the tasks in submission order, so fetched and the store are only touched
     * from it.
     */
    private val worker = Executors.newSingleThreadExecutor()

    private val downloader = VideoDownloader(application)
    private val encoder = StickerEncoder(FfmpegRunner(application)::run)
    internal val store = application.stickerPackStore()

    private val mutableState = MutableLiveData<ScreenState>()
    val state: LiveData<ScreenState> = mutableState

    @Volatile
    private var current = ScreenState()

    /** The source already downloaded, so a second clip does not fetch it twice. */
    private var fetched: Pair<VideoSource, File>? = null

    init {
        // The starting count is read on the worker, keeping store access off the calling thread.
        worker.execute { publish { it.copy(count = store.load().created.size) } }
    }

    fun create(
        source: VideoSource,
        range: ClipRange,
    ) = runTask(R.string.status_create_failed) {
        report(R.string.status_preparing)
        downloader.prepare()
        val video = fetch(source)
        report(R.string.status_encoding)
        val sticker = encode(video, range)
        val count = store.load().created.size
        publish {
            it.copy(
                message = text(R.string.status_created),
                sticker = sticker,
                count = count,
            )
        }
    }

    fun updateDownloader() = runTask(R.string.status_update_failed) {
        report(R.string.status_updating)
        downloader.prepare()
        val version = downloader.update()
        publish { it.copy(message = text(R.string.status_updated, version)) }
    }

    private fun runTask(
        failureMessage: Int,
        task: () -> Unit,
    ) {
        // current is read without the lock; a call made while a task is still running returns
        // without doing anything.
        if (current.busy) return
        publish { it.copy(busy = true, progress = null, failed = false) }
        worker.execute {
            // Any exception becomes a failed message built from its text, or from its class name
            // when it has none.
            runCatching(task).onFailure { error ->
                val reason = failureReason(error.message ?: error.javaClass.simpleName)
                publish { it.copy(message = text(failureMessage, reason), failed = true) }
            }
            // Runs after success and failure alike, so busy is always cleared once the task ends.
            publish { it.copy(busy = false, progress = null) }
        }
    }

    @Synchronized
    private fun publish(change: (ScreenState) -> ScreenState) {
        // The lock makes read, change and write one step between threads; postValue may merge
        // values posted before the main thread runs, so observers see the latest.
        current = change(current)
        mutableState.postValue(current)
    }

    private fun fetch(source: VideoSource): File {
        // Reused only for an equal source whose file still exists, so a second range from the same
        // link skips the download.
        fetched?.let { (from, file) -> if (from == source && file.exists()) return file }
        val video =
            when (source) {
                is VideoSource.Link -> downloader.download(source.url, ::reportDownload)
                is VideoSource.Device -> copyFromDevice(source.uri)
            }
        fetched = source to video
        return video
    }

    private fun copyFromDevice(uri: Uri): File {
        val app = getApplication<Application>()
        // A fixed name means each device copy overwrites the one before.
        val target = File(app.cacheDir, "device_video")
        // A null stream becomes an exception that runTask turns into the failure message.
        val opened = app.contentResolver.openInputStream(uri) ?: throw IOException("the video cannot be opened")
        opened.use { input ->
            target.outputStream().use(input::copyTo)
        }
        return target
    }

    private fun encode(
        video: File,
        range: ClipRange,
    ): CreatedSticker {
        // Encode into the cache, import into the pack under a unique id, and
        // delete the cache copies so only the pack's own files remain.
        val id = "sticker_${UUID.randomUUID()}"
        val cache = getApplication<Application>().cacheDir
        val animation = File(cache, "$id.webp")
        val sound = File(cache, "$id.opus")
        // If either encode or the import throws, finally still removes the cache copies and the
        // error reaches runTask.
        try {
            encoder.encodeSound(video, range, sound)
            encoder.encodeAnimation(video, range, animation)
            store.add(id, animation, sound)
        } finally {
            animation.delete()
            sound.delete()
        }
        // Points at the store's copies, since the cache files were just deleted.
        return CreatedSticker(store.file("$id.webp"), store.file("$id.opus"))
    }

    /**
     * Clears progress so a new stage does not show the last download percentage.
     */
    private fun report(message: Int) = publish { it.copy(progress = null, message = text(message)) }

    internal fun reportDownload(percent: Int) =
        publish { it.copy(progress = percent, message = text(R.string.status_downloading, percent)) }

    internal fun text(
        id: Int,
        vararg placeholders: Any,
    ): String = getApplication<Application>().getString(id, *placeholders)

    override fun onCleared() {
        // Interrupts a running task and drops any still queued.
        worker.shutdownNow()
    }
}
