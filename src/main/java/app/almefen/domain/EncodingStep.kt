package app.almefen.domain

/** Frame rate, quality and relative size for one encoding step. */
data class EncodingStep(
    val framesPerSecond: Int,
    val quality: Int,
    val relativeSize: Double
)
