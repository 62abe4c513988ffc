package app.almefen.domain

/**
 * A single sticker: its image file and, optionally, its sound file.
 *
 * Domain types are plain data with no android.* imports.
 */
data class Sticker(val imageFile: String, val soundFile: String?)
