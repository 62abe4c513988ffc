/*
 * Keeps a sticker pack in one directory as a JSON index, pack.json, beside the copied image and
 * sound files. add reads the current index under a process-wide lock, copies both files in, then
 * rewrites the index through a temporary file; load parses it back and gives the empty pack when
 * no index exists yet.
 */
package app.almefen.data

import app.almefen.domain.Sticker
import app.almefen.domain.StickerPack
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns the sticker pack on disk: an index file next to the sticker files.
 */
class StickerPackStore(private val directory: File) {

    private val index = File(directory, "pack.json")

    /** Reads the pack from the index, or the empty pack when none was saved yet. */
    fun load(): StickerPack {
        if (!index.exists()) {
            return StickerPack.EMPTY
        }
        // A non-JSON index or a missing "version" or "stickers" key makes org.json throw
        // JSONException instead of falling back to the empty pack.
        val json = JSONObject(index.readText())
        val stickers = json.getJSONArray("stickers")
        return StickerPack(
            version = json.getInt("version"),
            created = (0 until stickers.length()).map { i -> stickerFrom(stickers.getJSONObject(i)) },
        )
    }

    /**
     * Add a new sticker by copying its files into the pack.
     *
     * Holding [LOCK] keeps concurrent additions from losing each other's stickers.
     */
    fun add(
        id: String,
        animation: File,
        sound: File,
    ): StickerPack {
        // LOCK lives in the companion object, so every store in the process shares it, whatever
        // its directory; load, copy and save run as one step.
        synchronized(LOCK) {
            // For id "cat" the names are cat.webp and cat.opus, relative to directory.
            val sticker = Sticker(imageFile = "$id.webp", soundFile = "$id.opus")
            val updated = load().add(sticker)

            directory.mkdirs()
            // copyTo does not overwrite by default, so reusing an id throws
            // FileAlreadyExistsException here, before the index is saved.
            animation.copyTo(file(sticker.imageFile))
            sound.copyTo(file("$id.opus"))
            // The index changes only after both files were copied.
            save(updated)
            return updated
        }
    }

    /** The file a sticker is made of. */
    fun file(name: String): File = File(directory, name)

    private fun save(pack: StickerPack) {
        val stickers = JSONArray()
        for (sticker in pack.created) {
            stickers.put(JSONObject().put("image", sticker.imageFile).put("sound", sticker.soundFile))
        }
        // Save to a temporary file first so we never have a corrupted index.
        val pending = File(directory, "pack.json.tmp")
        pending.writeText(JSONObject().put("version", pack.version).put("stickers", stickers).toString())
        // A false result from renameTo is turned into an IOException.
        if (!pending.renameTo(index)) {
            throw IOException("could not save the sticker pack")
        }
    }

    private fun stickerFrom(json: JSONObject): Sticker =
        Sticker(imageFile = json.getString("image"), soundFile = json.getString("sound"))

    private companion object {
        val LOCK = Any()
    }
}
