package app.almefen.domain

import java.io.File

data class Media(
    val uri: String,
    val kind: MediaKind,
    val width: Int,
    val height: Int,
    val durationMs: Long,
    val hasSound: Boolean,
    val thumbnail: File?
)
