package app.almefen.domain

import java.io.File

data class Sound(
    val file: File,
    val title: String,
    val durationMs: Long,
    val peaks: List<Float>
)
