/*
 * Shared screen helpers: padding for window insets, long snackbar notices, thumbnail loading
 * through Coil with the logo as a fallback, and name and delete dialogs that call back only from
 * their positive button. It also formats a pack's fill level and a duration in seconds.
 */
package app.almefen.ui

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.almefen.R
import app.almefen.databinding.DialogNameBinding
import app.almefen.domain.StickerPack
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * Pads the view so its content stays clear of the system bars, display cutouts and the keyboard.
 */
fun View.keepClearOfSystemBars() {
    // The bar, cutout and keyboard insets are combined, so while the keyboard is open its height
    // is included in the bottom padding.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                WindowInsetsCompat.Type.displayCutout() or
                WindowInsetsCompat.Type.ime(),
        )
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        // Consuming the insets stops child views from padding for them a second time.
        WindowInsetsCompat.CONSUMED
    }
}

/** A message shown over the screen. */
fun View.notice(message: String): Snackbar = Snackbar.make(this, message, Snackbar.LENGTH_LONG)

/**
 * Fills a thumbnail from a sticker file, or shows the app logo when there is no picture yet.
 *
 * With no file, any request still attached to the view is disposed before the logo is set.
 */
fun ImageView.showThumbnail(file: File?) {
    if (file == null) {
        // Cancels any pending load so that it cannot later replace the logo, for example when a
        // reused row now shows an empty pack.
        CoilUtils.dispose(this)
        setImageResource(R.drawable.logo)
        return
    }
    val request = ImageRequest.Builder(context)
        .data(file)
        .target(this)
        // The logo to show in place of one that failed to open.
        .error(R.drawable.logo)
        .build()
    Coil.imageLoader(context).enqueue(request)
}

/**
 * Asks for a pack name. The keyboard opens with the field focused, and confirming blank text keeps [current].
 */
fun Activity.askPackName(
    current: String,
    onName: (String) -> Unit,
) {
    val binding = DialogNameBinding.inflate(layoutInflater)
    binding.name.setText(current)
    // Puts the cursor after the prefilled text.
    binding.name.setSelection(binding.name.length())

    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.pack_name)
        .setView(binding.root)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.save) { _, _ ->
            val name = binding.name.text.toString().ifBlank { current }
            if (name.isNotBlank()) onName(name)
        }
        .create().also { dialog ->
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog.show()
        }
    // The field is focused after the dialog is shown.
    binding.name.requestFocus()
}

/**
 * Asks to confirm a deletion with the given [question].
 */
fun Activity.confirmDelete(
    question: String,
    onConfirmed: () -> Unit,
) {
    // The cancel button has no listener, so it only closes the dialog.
    MaterialAlertDialogBuilder(this)
        .setMessage(question)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.delete) { _, _ -> onConfirmed() }
        .show()
}

/** The pack's sticker count out of 30. */
fun Activity.packSize(pack: StickerPack): String =
    getString(R.string.pack_size, pack.stickers.size, StickerPack.MAX_STICKERS)

/**
 * Seconds with one decimal.
 */
fun secondsText(milliseconds: Long): String =
    "%.1f".format(milliseconds / 1000.0)
