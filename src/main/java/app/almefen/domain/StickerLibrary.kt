/*
 * Keeps the packs in an immutable list and returns a new library for each edit, finding packs by
 * id; every edit to an existing pack goes through changing, which fails if the pack is missing and
 * raises that pack's version by one.
 */
package app.almefen.domain

/**
 * The whole library. A value type with pure operations: each returns a
 * new library and never touches storage.
 */
data class StickerLibrary(val packs: List<StickerPack> = emptyList()) {

    fun pack(id: String): StickerPack? = packs.firstOrNull { it.id == id }

    fun withPack(id: String, name: String): StickerLibrary {
        check(pack(id) == null) { "the pack already exists" }
        // New packs go to the front of the list, and the name is trimmed and cut to 40 characters
        // first, so a blank name fails.
        return copy(packs = listOf(StickerPack(id = id, name = name.cleanName())) + packs)
    }

    fun renamed(id: String, name: String): StickerLibrary =
        changing(id) { it.copy(name = name.cleanName()) }

    fun withSticker(id: String, sticker: Sticker): StickerLibrary = changing(id) {
        // A pack holding 30 stickers has freeSpace 0, so adding a 31st throws
        // IllegalStateException.
        check(it.freeSpace > 0) { "the pack already has ${StickerPack.MAX_STICKERS} stickers" }
        it.copy(stickers = it.stickers + sticker)
    }

    fun withoutSticker(id: String, sticker: Sticker): StickerLibrary =
        changing(id) { it.copy(stickers = it.stickers - sticker) }

    fun withoutPack(id: String): StickerLibrary = copy(packs = packs.filterNot { it.id == id })

    /** Applies [change] to the pack [id] and bumps its version. */
    private fun changing(id: String, change: (StickerPack) -> StickerPack): StickerLibrary {
        check(pack(id) != null) { "the pack no longer exists" }
        return copy(
            packs = packs.map {
                if (it.id == id) change(it).copy(version = it.version + 1) else it
            }
        )
    }

    private fun String.cleanName(): String {
        val clean = trim().take(StickerPack.MAX_NAME_LENGTH)
        require(clean.isNotEmpty()) { "the pack needs a name" }
        return clean
    }
}
