/*
 * Models one pack and its size limits; published pads a short pack from a fixed list of filler
 * stickers.
 */
package app.almefen.domain

/** A pack: a name, an identifier, a version, and the ordered stickers it holds. */
data class StickerPack(
    val id: String,
    val name: String,
    val version: Int = 1,
    val stickers: List<Sticker> = emptyList(),
) {
    val freeSpace: Int get() = MAX_STICKERS - stickers.size

    /**
     * The user's stickers, topped up with fillers so that there are always at
     * least [MIN_STICKERS].
     */
    val published: List<Sticker>
        get() = stickers + FILLERS.take((MIN_STICKERS - stickers.size).coerceAtLeast(0))

    companion object {
        const val MIN_STICKERS = 3
        const val MAX_STICKERS = 30
        const val MAX_NAME_LENGTH = 40

        const val TRAY_ICON = "tray.png"

        // Exactly MIN_STICKERS fillers exist, so padding never runs out: a pack with one sticker
        // publishes it plus filler_1 and filler_2.
        val FILLERS =
            (1..MIN_STICKERS).map { Sticker(imageFile = "filler_$it.webp", soundFile = null) }
    }
}
