/*
 * Helpers that drive a progress bar and build the text for a loading step.
 */
package app.almefen.ui

import android.content.Context
import android.view.View
import app.almefen.R
import app.almefen.domain.DraftStep
import com.google.android.material.progressindicator.LinearProgressIndicator

/** A linear progress bar is either spinning or filling; it is hidden while it switches between them. */
fun LinearProgressIndicator.showProgress(working: Boolean, percent: Int?) {
    // Runs only when the mode changes; for example, going from 40 percent to null hides the bar
    // before it starts spinning.
    if ((percent == null) != isIndeterminate) visibility = View.GONE
    isIndeterminate = percent == null
    percent?.let { progress = it }
    // Hidden whenever working is false, whatever the percent.
    visibility = if (working) View.VISIBLE else View.GONE
}

fun Context.loadingText(step: DraftStep.Loading): String =
    step.percent?.let { getString(R.string.downloading, it) }
        ?: getString(R.string.opening)
