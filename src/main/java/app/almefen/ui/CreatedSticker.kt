package app.almefen.ui

import java.io.File

/** The animation and sound files of a newly made sticker. */
data class CreatedSticker(val animation: File, val sound: File)
