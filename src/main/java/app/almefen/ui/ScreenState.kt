package app.almefen.ui

/** What the screen shows. */
data class ScreenState(
    val busy: Boolean = false,
    /** 0-100, or null when there is no way of measuring it. */
    val percent: Int? = null,
    val message: String = "",
    val failed: Boolean = false,
    /** The sticker that was just made, to be previewed. */
    val sticker: CreatedSticker? = null,
    /** How many stickers the pack has been given so far. */
    val stickerCount: Int = 0,
)
