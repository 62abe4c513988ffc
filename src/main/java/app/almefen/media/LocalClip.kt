/*
 * Pairs a local media file with the trim window that applies to it.
 */
package app.almefen.media

import app.almefen.domain.Trim
import java.io.File

internal data class LocalClip(val file: File, val trim: Trim)
