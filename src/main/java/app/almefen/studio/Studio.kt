/*
 * Holds the list of drafts being brought in and turns them into stickers in a store, publishing
 * both through LiveData. A draft enters through addLinks or addDevice, which put it on screen and
 * queue a loader; load reads the media and either saves the loaded draft or marks it failed.
 * create queues each ready draft on a single encoding thread, and a success posts the new library
 * and removes the draft. Every change to the draft list goes through update, which swaps the whole
 * immutable list under a lock. Because the other paths only edit drafts that are still listed, a
 * removed draft stays removed.
 */
package app.almefen.studio

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.almefen.R
import app.almefen.data.StickerStore
import app.almefen.domain.Draft
import app.almefen.domain.DraftStep
import app.almefen.domain.Media
import app.almefen.domain.Sound
import app.almefen.domain.SoundResult
import app.almefen.domain.Sticker
import app.almefen.domain.StickerLibrary
import app.almefen.domain.failureReason
import app.almefen.media.Downloader
import app.almefen.media.FfmpegRunner
import app.almefen.media.MediaReader
import app.almefen.media.SoundReader
import app.almefen.media.StickerEncoder
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The whole engine behind one screen: bring media in, turn it into stickers.
 * It keeps draft state so the screen can simply observe it.
 *
 * It owns the state shared across threads, so it can guarantee two things:
 *
 *  1. Stickers are saved one at a time, and a finished sticker reaches the
 *     library even if the user has already left the screen.
 *  2. A draft that has been discarded can never be brought back to life by a
 *     job that was already running.
 */
class Studio(private val context: Context) {

    /**
     * Shared with StickerCreator, which is built from the same reader below.
     */
    val reader = MediaReader(context)

    private val downloader = Downloader(context)
    private val ffmpeg = FfmpegRunner(context)
    private val store: StickerStore = context.stickerStore()
    /**
     * SoundReader and StickerEncoder both run commands through the same FfmpegRunner.
     */
    private val sounds = SoundReader(ffmpeg::run)
    private val creator = StickerCreator(context, store, StickerEncoder(ffmpeg::run), reader)

    /** Downloads that may run at the same time. */
    private val fetching = Executors.newFixedThreadPool(PARALLEL_DOWNLOADS)

    /** One opens the next draft after the last has really finished loading. */
    private val opening = Executors.newSingleThreadExecutor()

    /** One renders the next sticker only after the current one is in the library. */
    private val encoding = Executors.newSingleThreadExecutor()

    /** Re-runs the right loader for each draft, to start it again after a failure. */
    private val loaders = ConcurrentHashMap<String, () -> Unit>()

    /** The downloader is updated at most once per studio. */
    private val downloaderUpdated = AtomicBoolean(false)

    /** Scratch space for things that are not stickers: sounds, thumbnails, downloads in flight. */
    private val work = File(context.cacheDir, "drafts")

    /**
     * Read without the lock by draft(), and written only inside update. Each write replaces the
     * whole list, so a reader always sees one complete snapshot.
     */
    @Volatile
    private var current: List<Draft> = emptyList()

    private val mutableDrafts = MutableLiveData<List<Draft>>(current)
    private val mutableLibrary = MutableLiveData<StickerLibrary>()

    val drafts: LiveData<List<Draft>> = mutableDrafts
    val library: LiveData<StickerLibrary> = mutableLibrary

    /** The pack id of the sticker that was just saved. */
    val lastSaved = MutableLiveData<String?>()

    /**
     * Setting LiveData.value requires the main thread, so the studio has to be constructed there.
     */
    init {
        mutableLibrary.value = store.load()
        // Anything left over from a run that was killed half way through can never
        // be reopened, so it is safe to clear it out.
        work.deleteRecursively()
        // This startup job takes one of the two download slots. runCatching hides its failure, and
        // create and soundFromDevice call prepare again anyway.
        fetching.execute { runCatching { downloader.prepare() } }
    }

    /**
     * Returns null once a draft has been forgotten. load and updateMayFix rely on that to tell
     * that a draft was discarded.
     */
    fun draft(id: String): Draft? = current.firstOrNull { it.id == id }

    /** One row per pasted link, downloaded in parallel. */
    fun addLinks(links: List<String>): List<String> {
        // Ids come back in input order. Each add puts its draft in front, so links [a, b] appear
        // on screen as [b, a].
        return links.map { link ->
            val id = UUID.randomUUID().toString()
            val site = siteName(link)
            // The loader queues on the two-thread pool, so a third link waits until a slot frees
            // up. retry calls this same lambda.
            add(Draft(id, site)) { draftId -> fetching.execute { load(draftId) { downloadVideo(draftId, link) } } }
        }
    }

    /** One row per chosen device file, in the order it was picked. */
    fun addDevice(uris: List<Uri>): List<String> {
        // getType can return null. orEmpty then treats the file as a video.
        return uris.map { uri ->
            val isPhoto = context.contentResolver.getType(uri).orEmpty().startsWith("image/")
            val origin = context.getString(if (isPhoto) R.string.photo else R.string.video)
            val id = UUID.randomUUID().toString()
            // Device files share the single opening thread, so they load one after another in the
            // order they were queued.
            add(Draft(id, origin)) { draftId ->
                opening.execute {
                    load(draftId) {
                        if (isPhoto) reader.photo(uri, thumbnail(draftId)) else reader.video(uri, thumbnail(draftId))
                    }
                }
            }
        }
    }

    /** Opens a draft again after it failed, reusing the way it was brought in. */
    fun retry(id: String) {
        edit(id) { it.copy(step = DraftStep.Loading()) }
        // getValue throws if the draft has already been forgotten, so only call this for a draft
        // that is still listed.
        loaders.getValue(id).invoke()
    }

    /**
     * Replaces the draft with the same id. Nothing happens if it is no longer listed.
     */
    fun save(draft: Draft) = edit(draft.id) { draft }

    /** Forgets a draft and stops downloading it. No effect on stickers already made. */
    fun discard(id: String) {
        // Forgetting comes first, so a load still waiting in a queue returns early and a running
        // one ends in a dropped update.
        forget(id)
        opening.execute { downloader.cancel(id) }
    }

    /**
     * Meant for the main thread, since it reads the snapshot before any encoding is queued.
     */
    fun create(ids: List<String>, packId: String) {
        // Unknown ids and drafts that cannot be created are skipped. The draft captured here is
        // what gets encoded, so later edits to it are not used.
        val drafts = ids.mapNotNull { id -> draft(id) }.filter { it.canCreate }
        for (draft in drafts) {
            edit(draft.id) { it.copy(step = DraftStep.Creating) }
            // With one thread, stickers are saved in the order of ids, and one never starts before
            // the previous one is done.
            encoding.execute {
                // Any failure leaves the draft listed with its loader, so retry reloads it from
                // its source.
                runCatching {
                    // The downloader must exist before a sound can be built, and
                    // the startup job may still be fetching it in the background.
                    downloader.prepare()
                    creator.create(draft, packId)
                }
                    .onSuccess { library ->
                        // The library updates even if the sheet is closed, so a sticker
                        // created without ever seeing the screen is never lost.
                        mutableLibrary.postValue(library)
                        forget(draft.id)
                        // postValue keeps only the newest value until the main thread runs, so
                        // several quick saves may be seen as a single one.
                        lastSaved.postValue(packId)
                    }
                    .onFailure { fail(draft.id, it) }
            }
        }
    }

    fun createPack(name: String): String {
        val id = "pack_" + UUID.randomUUID()
        // The store works on the caller's thread, and setting value needs the main thread. The
        // same holds for the pack and sticker methods below.
        mutableLibrary.value = store.createPack(id, name)
        return id
    }

    fun renamePack(id: String, name: String) {
        mutableLibrary.value = store.renamePack(id, name)
    }

    fun deletePack(id: String) {
        mutableLibrary.value = store.deletePack(id)
    }

    fun deleteSticker(packId: String, sticker: Sticker) {
        mutableLibrary.value = store.deleteSticker(packId, sticker)
    }

    /** The stored file for a sticker, for previews and sharing. */
    fun stickerFile(name: String): File = store.file(name)

    /** Runs the search with the downloader; call off the main thread. */
    fun searchSounds(text: String): List<SoundResult> = downloader.searchSounds(text)

    /**
     * Blocks the caller. Each sound gets its own folder under work, which is cleared on the next
     * start.
     */
    fun soundFromLink(link: String, title: String): Sound {
        val id = UUID.randomUUID().toString()
        return sounds.read(downloader.sound(id, link, File(work, "sound_$id")), title)
    }

    fun soundFromDevice(uri: Uri, title: String): Sound {
        // The downloader has to be prepared first, even for a file from the device.
        downloader.prepare()
        // The folder has to exist before reader.copy writes the source file into it.
        val folder = File(work, "sound_${UUID.randomUUID()}").apply { mkdirs() }
        val copy = reader.copy(uri, File(folder, "source"))
        return sounds.read(copy, title)
    }

    /**
     * Turns whatever was thrown into a line a person can act on: what to fix, not
     * the engine's stack trace.
     */
    fun describe(error: Throwable): String {
        // Falls back to the class name when there is no message. A reason that contains, say,
        // "Unable to resolve host" becomes the no_connection string.
        val reason = failureReason(error.message ?: error.javaClass.simpleName)
        return if (CONNECTION_ERRORS.any { it in reason }) context.getString(R.string.no_connection)
        else reason
    }

    /**
     * Reserves the draft's place on screen immediately and starts [load], which
     * fills it in when it finishes, on whatever thread it runs.
     */
    private fun add(draft: Draft, load: (String) -> Unit): String {
        // The draft must be in current before load runs, because load returns early for ids it
        // cannot find.
        loaders[draft.id] = { load(draft.id) }
        update { listOf(draft) + it }
        load(draft.id)
        return draft.id
    }

    private fun load(id: String, read: () -> Media) {
        // The draft may have been discarded while its job was waiting in a queue.
        draft(id) ?: return
        // If the draft is discarded while read runs, checkNotNull throws. fail then edits nothing,
        // so the row does not come back.
        runCatching { read() }
            .mapCatching { checkNotNull(draft(id)).loaded(it) }
            .onSuccess { save(it) }
            .onFailure { fail(id, it) }
    }

    /** Downloads [link] and reads the result, following the draft's progress as it goes. */
    internal fun downloadVideo(id: String, link: String): Media {
        val folder = File(work, id)
        // `edit` drops the update if the draft is gone, so a discarded row cannot
        // be resurrected by a late progress callback.
        val onProgress = { percent: Int -> edit(id) { it.copy(step = DraftStep.Loading(percent)) } }

        // Only the first failure in the whole studio gets an update. After that, errors are
        // rethrown straight away.
        val file = try {
            downloader.video(id, link, folder, onProgress)
        } catch (error: Exception) {
            // A newer downloader may fix the failure, so update it and try again, once.
            if (!updateMayFix(id, error)) throw error
            downloader.update()
            // If this second attempt fails, its exception goes up to load and marks the draft
            // failed.
            downloader.video(id, link, folder, onProgress)
        }
        return reader.video(Uri.fromFile(file), thumbnail(id))
    }

    private fun updateMayFix(id: String, error: Exception): Boolean {
        // Compares the described text, so it counts as offline only when describe mapped the error
        // to no_connection.
        val offline = describe(error) == context.getString(R.string.no_connection)
        // compareAndSet comes last, so the single update is not used up on a discarded draft or an
        // offline error.
        return draft(id) != null && !offline && downloaderUpdated.compareAndSet(false, true)
    }

    /**
     * Stored under work, so thumbnails are deleted on the next start.
     */
    internal fun thumbnail(id: String): File = File(work, "thumbnails/$id")

    /** "https://www.tiktok.com/..." becomes "TikTok". */
    private fun siteName(link: String): String {
        val host = Uri.parse(link).host.orEmpty().removePrefix("www.")
        return SITES.entries.firstOrNull { host.endsWith(it.key) }?.value ?: host
    }

    /**
     * Does nothing when the draft is gone, because edit finds no matching id.
     */
    private fun fail(id: String, error: Throwable) =
        edit(id) { it.copy(step = DraftStep.Failed(describe(error))) }

    private fun forget(id: String) {
        update { it.filterNot { draft -> draft.id == id } }
        // Removing the loader makes a later retry on this id throw.
        loaders.remove(id)
    }

    /**
     * Keeps the list's order and size. An unknown id leaves the list unchanged, but it is still
     * posted.
     */
    private fun edit(id: String, change: (Draft) -> Draft) = update { drafts ->
        drafts.map { if (it.id == id) change(it) else it }
    }

    /**
     * The lock makes each read-modify-write atomic across the download, opening and encoding
     * threads. postValue can be called from any of them.
     */
    private fun update(change: (List<Draft>) -> List<Draft>) = synchronized(this) {
        current = change(current)
        mutableDrafts.postValue(current)
    }

    private companion object {
        /**
         * Size of the fetching pool, which the startup prepare job also uses.
         */
        const val PARALLEL_DOWNLOADS = 2

        /** Messages that mean the device is offline. */
        val CONNECTION_ERRORS = listOf(
            "No address associated",
            "Network is unreachable",
            "Unable to resolve host",
        )

        val SITES = mapOf(
            "tiktok.com" to "TikTok",
            "youtube.com" to "YouTube",
            "youtu.be" to "YouTube",
            "instagram.com" to "Instagram",
            "facebook.com" to "Facebook",
            "x.com" to "X",
        )
    }
}

/** Where the sticker store lives. */
fun Context.stickerStore() = StickerStore(
    directory = File(filesDir, "pack"),
    firstPackName = getString(R.string.first_pack_name),
)
