/*
 * Lists the library's packs as save destinations, binding each row through showPack, which
 * compares the pack's free space with the number of draft ids passed in by open. Tapping an
 * enabled row, or naming a new pack through askPackName, leads to saveIn. saveIn creates the
 * stickers from the drafts in that pack, sends the SAVED result and dismisses the sheet. The draft
 * ids live in the arguments bundle and are read back on every access.
 */
package app.almefen.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import app.almefen.R
import app.almefen.databinding.RowChoosePackBinding
import app.almefen.databinding.SheetSaveBinding
import app.almefen.domain.StickerPack
import app.almefen.studio
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The bottom sheet with the pack destinations: one row per pack (name, size, cover) and a button to create a
 * new one. Saving sends the `saved` result to whoever opened the sheet.
 *
 * Packs that cannot fit the stickers in hand are shown disabled with the space they have left.
 */
class SaveSheet : BottomSheetDialogFragment() {

    /**
     * Read from the arguments each time, so the list survives recreation of the fragment; a
     * missing list counts as zero drafts.
     */
    private val draftIds: List<String>
        get() = requireArguments().getStringArrayList(DRAFTS).orEmpty()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = SheetSaveBinding.inflate(inflater, container, false)

        // Rows are keyed by pack id and bound through showPack.
        val rows = RowAdapter(RowChoosePackBinding::inflate, StickerPack::id, ::showPack)
        binding.packs.layoutManager = LinearLayoutManager(requireContext())
        binding.packs.adapter = rows
        binding.newPack.setOnClickListener { createPack() }

        val studio = requireContext().studio
        // Tied to the view's lifecycle, so updates stop once the sheet's view is gone; each
        // library change resubmits the whole pack list.
        studio.library.observe(viewLifecycleOwner) { library -> rows.submitList(library.packs) }

        return binding.root
    }

    private fun showPack(row: RowChoosePackBinding, pack: StickerPack) {
        // Example: saving 3 drafts into a pack with 2 free slots disables the row and shows
        // no_space with 2.
        val fits = pack.freeSpace >= draftIds.size
        row.name.text = pack.name
        row.size.text = if (fits) {
            requireActivity().packSize(pack)
        } else {
            getString(R.string.no_space, pack.freeSpace)
        }
        // The cover is the pack's last sticker; an empty pack passes null, so the logo is shown.
        val cover = pack.stickers.lastOrNull()?.let { requireContext().studio.stickerFile(it.imageFile) }
        row.picture.showThumbnail(cover)

        // Every row gets a click listener, and it is the disabled state that keeps a pack that is
        // too full from being chosen.
        row.root.isEnabled = fits
        row.root.alpha = if (fits) 1f else DISABLED_ALPHA
        row.root.setOnClickListener { saveIn(pack.id) }
    }

    private fun createPack() {
        val studio = requireContext().studio
        // The name is suggested when there are no packs, or when the library has no value yet
        // (null makes the comparison true); otherwise the field starts empty.
        val suggested = if (studio.library.value?.packs?.isEmpty() != false) {
            getString(R.string.first_pack_name)
        } else {
            null
        }
        // The new pack's id goes straight to saveIn, with no free-space check.
        requireActivity().askPackName(suggested.orEmpty()) { name ->
            saveIn(studio.createPack(name))
        }
    }

    private fun saveIn(packId: String) {
        requireContext().studio.create(draftIds, packId)
        // The bundle is empty, so the key alone signals success; the result is sent before the
        // sheet closes.
        setFragmentResult(SAVED, bundleOf())
        dismiss()
    }

    companion object {
        /** Result sent to the opener once the stickers are saved. */
        const val SAVED = "saved"

        private const val DRAFTS = "drafts"

        private const val DISABLED_ALPHA = 0.5f

        /** Shows the sheet for [draftIds] — one sticker, or several being saved together. */
        fun open(manager: FragmentManager, draftIds: List<String>) {
            SaveSheet().apply {
                // The list is copied into an ArrayList because the Bundle stores string lists in
                // that type.
                arguments = bundleOf(DRAFTS to ArrayList(draftIds))
            }.show(manager, "save")
        }
    }
}
