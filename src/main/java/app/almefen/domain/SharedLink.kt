package app.almefen.domain

private val WEB_LINK = Regex("""https?://[^\s"'<>]+""", RegexOption.IGNORE_CASE)

/** Web links inside a shared string. */
fun findWebLinks(text: String): List<String> =
    WEB_LINK.findAll(text).map { it.value.trimEnd('.', ',', ';', ':', '!', '?', ')') }.distinct().toList()
