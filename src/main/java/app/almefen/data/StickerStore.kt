/*
 * Persists sticker packs as files in one directory, plus a JSON index. Every edit goes through
 * change, which reloads the index under a shared lock, applies a StickerLibrary transformation and
 * writes the result back through a temporary file and rename. load prefers library.json and falls
 * back to the older pack.json, shown as one pack; the first save writes library.json, which is
 * read from then on.
 */
package app.almefen.data

import app.almefen.domain.Sticker
import app.almefen.domain.StickerLibrary
import app.almefen.domain.StickerPack
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the sticker packs in [directory]: the sticker files plus a JSON index
 * that lists the packs and their stickers.
 */
class StickerStore(val directory: File, private val firstPackName: String) {

    /**
     * The current index; once save has written it, it shadows singlePackIndex on every later load.
     */
    private val index = File(directory, INDEX_NAME)
    private val singlePackIndex = File(directory, SINGLE_PACK_INDEX_NAME)

    /** The stored library; empty when nothing has been saved yet. */
    fun load(): StickerLibrary = when {
        index.exists() -> libraryFrom(JSONObject(index.readText()))
        singlePackIndex.exists() -> singlePackLibrary(JSONObject(singlePackIndex.readText()))
        else -> StickerLibrary()
    }

    fun createPack(id: String, name: String): StickerLibrary =
        change { it.withPack(id, name) }

    fun renamePack(id: String, name: String): StickerLibrary =
        change { it.renamed(id, name) }

    /** Copies one sticker's files into the directory and adds it to the pack. */
    fun addSticker(packId: String, name: String, animation: File, sound: File): StickerLibrary {
        // A name of cat yields cat.webp and cat.opus, both stored directly in directory.
        val sticker = Sticker("$name.webp", "$name.opus")
        return change { library ->
            val updated = library.withSticker(packId, sticker)
            // These copies run inside change before save. If copyTo throws, for example because
            // the target already exists, the index is not rewritten.
            directory.mkdirs()
            animation.copyTo(file(sticker.imageFile))
            sound.copyTo(file("$name.opus"))
            updated
        }
    }

    /** Removes the sticker from the pack and deletes its files. */
    fun deleteSticker(packId: String, sticker: Sticker): StickerLibrary =
        change { it.withoutSticker(packId, sticker) }.also { deleteFiles(sticker) }

    fun deletePack(id: String): StickerLibrary {
        // Read under the lock before the pack is removed, since the updated library no longer holds
        // its stickers; the files are deleted only after the index is saved.
        var gone = emptyList<Sticker>()
        return change { library ->
            gone = library.pack(id)?.stickers.orEmpty()
            library.withoutPack(id)
        }.also { gone.forEach(::deleteFiles) }
    }

    fun file(name: String): File = File(directory, name)

    private fun deleteFiles(sticker: Sticker) {
        // File.delete failures are ignored, so a file that cannot be deleted stays on disk without
        // an error.
        listOfNotNull(sticker.imageFile, sticker.soundFile).forEach { file(it).delete() }
    }

    /**
     * Load, edit and save run as one step under LOCK; if edit throws, save is skipped and the
     * index keeps its previous content.
     */
    private fun change(edit: (StickerLibrary) -> StickerLibrary): StickerLibrary =
        synchronized(LOCK) { edit(load()).also(::save) }

    /** Writes the index to a temporary file first, then renames it into place. */
    private fun save(library: StickerLibrary) {
        directory.mkdirs()
        val packs = JSONArray()
        library.packs.forEach { packs.put(jsonFrom(it)) }
        val temporary = File(directory, "$INDEX_NAME.tmp")
        temporary.writeText(JSONObject().put("packs", packs).toString())
        // A false result from renameTo becomes an IOException, which propagates out of change to
        // its caller.
        if (!temporary.renameTo(index)) {
            throw IOException("could not save the packs")
        }
    }

    private fun jsonFrom(pack: StickerPack): JSONObject {
        val stickers = JSONArray()
        // Each sticker is written as an object with image and sound keys, the same keys
        // stickersFrom reads back.
        pack.stickers.forEach { stickers.put(JSONObject().put("image", it.imageFile).put("sound", it.soundFile)) }
        return JSONObject()
            .put("id", pack.id)
            .put("name", pack.name)
            .put("version", pack.version)
            .put("stickers", stickers)
    }

    /**
     * getString and getInt throw JSONException when a key is missing, so a malformed index makes
     * load fail rather than skip a pack.
     */
    private fun libraryFrom(json: JSONObject): StickerLibrary = StickerLibrary(
        json.getJSONArray("packs").objects().map { pack ->
            StickerPack(
                id = pack.getString("id"),
                name = pack.getString("name"),
                version = pack.getInt("version"),
                stickers = stickersFrom(pack),
            )
        },
    )

    /** Reads the older single-pack index as a library with one pack. */
    private fun singlePackLibrary(json: JSONObject): StickerLibrary = StickerLibrary(
        listOf(StickerPack(LEGACY_PACK_ID, firstPackName, json.getInt("version"), stickersFrom(json))),
    )

    private fun stickersFrom(json: JSONObject): List<Sticker> =
        json.getJSONArray("stickers").objects().map { Sticker(it.getString("image"), it.getString("sound")) }

    private fun JSONArray.objects(): List<JSONObject> =
        (0 until length()).map { getJSONObject(it) }

    private companion object {
        const val INDEX_NAME = "library.json"

        /** The older index that held a single pack. */
        const val SINGLE_PACK_INDEX_NAME = "pack.json"
        /**
         * The id given to the single pack read from pack.json.
         */
        const val LEGACY_PACK_ID = "my_sound_stickers"

        /** Shared by all instances so only one change runs at a time. */
        val LOCK = Any()
    }
}
