package app.almefen.domain

/** One row in the sound search results. */
data class SoundResult(
    val id: String,
    val title: String,
    val durationSeconds: Int
) {

    val link: String get() = "https://www.youtube.com/watch?v=$id"
}

/** Results longer than this are skipped. */
private const val MAX_SOUND_SECONDS = 600

/** Tab-separated output template for search results. */
const val SOUND_RESULT_FORMAT = "%(id)s\t%(duration)s\t%(title)s"

fun parseSoundResults(output: String): List<SoundResult> = output.lines().mapNotNull { line ->
    val fields = line.split('\t', limit = 3)
    val duration = fields.getOrNull(1)?.toDoubleOrNull()?.toInt() ?: return@mapNotNull null
    if (fields.size < 3 || duration !in 1..MAX_SOUND_SECONDS) return@mapNotNull null
    SoundResult(fields[0], fields[2].trim(), duration)
}
