package app.almefen.ui

import app.almefen.domain.Sound
import app.almefen.domain.SoundResult

/** State of the sound search: progress, results, the chosen result and its sound, and any failure. */
data class SoundState(
    val working: Boolean = false,
    val results: List<SoundResult> = emptyList(),
    val chosenId: String? = null,
    val sound: Sound? = null,
    val failure: String? = null,
)
