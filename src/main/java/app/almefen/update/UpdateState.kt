package app.almefen.update

import app.almefen.domain.AppUpdate

/** What the updater has found or is doing. */
sealed interface UpdateState {
    data object None : UpdateState
    data class Available(val update: AppUpdate, val failed: Boolean = false) : UpdateState
    data class Downloading(val percent: Int) : UpdateState
}
