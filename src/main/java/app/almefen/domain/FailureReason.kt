package app.almefen.domain

private const val ERROR_PREFIX = "ERROR:"
private const val MAX_REASON_CHARS = 160

/** Pulls the readable reason out of an error message, dropping the "please report" hint. */
fun failureReason(message: String): String {
    val lines = message.lines().map(String::trim).filter(String::isNotEmpty)
    val headline = lines.lastOrNull { it.startsWith(ERROR_PREFIX) }
        ?: lines.lastOrNull()
        ?: ""
    return headline
        .removePrefix(ERROR_PREFIX)
        .substringBefore("; please report")
        .trim()
        .take(MAX_REASON_CHARS)
}
