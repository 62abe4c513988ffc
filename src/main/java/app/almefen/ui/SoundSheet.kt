/*
 * Shows a bottom sheet where a sound comes either from a typed or suggested search or from a
 * device file picked through the system content chooser. Both routes go to SoundViewModel. Its
 * state LiveData is observed, mapped into rows flagged as chosen, and drawn by render. render
 * starts playback only when the state's sound differs from the one last played. Playback is
 * released on stop or dismiss. Choosing hands the sound, or null, to EditorActivity and closes the
 * sheet.
 */
package app.almefen.ui

import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.getSystemService
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import app.almefen.R
import app.almefen.databinding.RowSoundBinding
import app.almefen.databinding.SheetSoundBinding
import app.almefen.domain.Sound
import app.almefen.domain.SoundResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lets the user pick a sound for the sticker, either from a search or from a file on the device,
 * and hands the choice to the editor.
 */
class SoundSheet : BottomSheetDialogFragment() {

    /**
     * A data class, so a Row whose selection alone changed is unequal to its old value.
     */
    private data class Row(val result: SoundResult, val chosen: Boolean)

    private val model: SoundViewModel by viewModels()
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; a null uri from a cancelled pick is ignored.
     */
    private val pick = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.open(uri, getString(R.string.device_sound))
    }

    /**
     * Null when nothing plays or MediaPlayer.create failed; only stop releases it.
     */
    private var player: MediaPlayer? = null

    /** The sound last handed to the player, so an unrelated state update does not restart it. */
    private var heard: Sound? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Together with skipCollapsed, the sheet opens at full height and dragging it down
            // dismisses it instead of stopping at the peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View {
        val views = SheetSoundBinding.inflate(inflater, container, false)
        val adapter = RowAdapter(RowSoundBinding::inflate, { row: Row -> row.result.id }) { row, result ->
            row.title.text = result.result.title
            // Whole seconds become a clock string, for example 75 becomes 01:15.
            row.duration.text = DateUtils.formatElapsedTime(result.result.durationSeconds.toLong())
            row.root.isChecked = result.chosen
            // A tap only informs the model; the checked mark changes when the next state arrives.
            row.root.setOnClickListener { model.choose(result.result) }
        }
        views.results.layoutManager = LinearLayoutManager(requireContext())
        views.results.adapter = adapter

        fun search() {
            val terms = views.search.text.toString().trim()
            // Blank or whitespace-only input starts no search and leaves the keyboard up.
            if (terms.isEmpty()) return
            requireContext().getSystemService<InputMethodManager>()
                ?.hideSoftInputFromWindow(views.search.windowToken, 0)
            model.search(terms)
        }
        // Returns true for every editor action, so the event is always consumed.
        views.search.setOnEditorActionListener { _, _, _ -> search(); true }
        views.searchBox.setEndIconOnClickListener { search() }

        // Only Chip children get handlers; each copies its label into the box and runs the same
        // search.
        views.ideas.children.filterIsInstance<Chip>().forEach { chip ->
            chip.setOnClickListener {
                views.search.setText(chip.text)
                search()
            }
        }

        views.file.setOnClickListener { pick.launch("audio/*") }
        // requireArguments throws if the sheet was created without the bundle that open supplies.
        views.original.isGone = !requireArguments().getBoolean(CAN_RESTORE)
        views.original.setOnClickListener { use(null) }
        // Falls back to null when there is no state yet, though render hides this button whenever
        // the sound is null.
        views.use.setOnClickListener { use(model.state.value?.sound) }

        model.state.observe(viewLifecycleOwner) { state ->
            adapter.submitList(state.results.map { Row(it, it.id == state.chosenId) })
            render(views, state)
        }
        return views.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // stop runs on both dismiss and onStop; calling it twice is harmless because the player is
        // nulled.
        stop()
    }

    override fun onStop() {
        super.onStop()
        stop()
    }

    private fun render(views: SheetSoundBinding, state: SoundState) {
        views.progress.isVisible = state.working
        // Suggestions show only while there are no results and no request is running.
        views.ideas.isVisible = state.results.isEmpty() && !state.working
        views.message.isVisible = state.failure != null
        views.message.text = state.failure
        views.use.isVisible = state.sound != null
        if (state.sound != heard) listen(state.sound)
    }

    private fun listen(sound: Sound?) {
        stop()
        // Set before creating the player, so a sound that fails to load is not retried on each
        // later update.
        heard = sound
        if (sound == null) return
        // MediaPlayer.create returns null on failure, leaving player null and nothing playing.
        player = MediaPlayer.create(requireContext(), Uri.fromFile(sound.file))?.apply { start() }
    }

    private fun stop() {
        player?.release()
        player = null
    }

    private fun use(sound: Sound?) {
        (requireActivity() as EditorActivity).useSound(sound)
        dismiss()
    }

    companion object {
        private const val CAN_RESTORE = "can_restore"
        fun open(manager: FragmentManager, canRestore: Boolean) =
            SoundSheet().apply { arguments = bundleOf(CAN_RESTORE to canRestore) }
                .show(manager, "sound")
    }
}
