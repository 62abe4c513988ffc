/*
 * A bottom sheet that offers two sources: the system picker, allowing up to 30 images or videos,
 * or the web links found in the clipboard's first item. Either path passes the ids the studio
 * returns to the main activity's openOrList and closes the sheet. A paste that finds no link shows
 * the hint and leaves the sheet open.
 */
package app.almefen.ui

import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.almefen.databinding.SheetAddBinding
import app.almefen.domain.findWebLinks
import app.almefen.studio
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Asks where a sticker comes from — the gallery, or a link on the clipboard — then opens it in the studio. */
class AddSheet : BottomSheetDialogFragment() {

    /**
     * Registered as a field because the Activity Result API refuses registration once the fragment
     * has started. A cancelled picker returns an empty list, which is ignored.
     */
    private val pick = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_FILES),
    ) { files ->
        if (files.isNotEmpty()) finishWith(requireContext().studio.addDevice(files))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val sheet = SheetAddBinding.inflate(inflater, container, false)

        sheet.gallery.setOnClickListener {
            pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
        }

        sheet.paste.setOnClickListener {
            val links = findWebLinks(clipboardText())
            sheet.hint.visibility = if (links.isEmpty()) View.VISIBLE else View.GONE
            if (links.isNotEmpty()) finishWith(requireContext().studio.addLinks(links))
        }

        return sheet.root
    }

    private fun clipboardText(): String {
        val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
        // A missing clipboard service or a missing primary clip yields an empty string. Only the
        // first item is read, coerced to text.
        return clipboard?.primaryClip?.getItemAt(0)?.coerceToText(requireContext())?.toString().orEmpty()
    }

    private fun finishWith(ids: List<String>) {
        (requireActivity() as MainActivity).openOrList(ids)
        dismiss()
    }

    private companion object {
        const val MAX_FILES = 30
    }
}
