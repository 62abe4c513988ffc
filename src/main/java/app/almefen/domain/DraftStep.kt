/*
 * Models a draft's four states as a sealed type, so a when over them is exhaustive. Only Loading
 * and Failed carry data.
 */
package app.almefen.domain

/**
 * Where the draft stands.
 *
 * [Loading] may carry a percentage of progress.
 */
sealed interface DraftStep {
	data class Loading(val percent: Int? = null) : DraftStep

	/** Media is there and can be edited. */
	data object Editing : DraftStep

	/** The sticker is being created. */
	data object Creating : DraftStep

	/** Creating failed for [reason]. */
	data class Failed(val reason: String) : DraftStep
}
