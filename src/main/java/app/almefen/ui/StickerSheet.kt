/*
 * Shows one sticker in a bottom sheet. open packs the pack id, image file and optional sound file
 * into the fragment arguments. onCreateView rebuilds the Sticker from those arguments, shows the
 * image (animated from API 28) and plays the sound at once. Tapping the image or the play button
 * replays the sound, and delete asks for confirmation, removes the sticker from its pack, then
 * dismisses. A single MediaPlayer is kept in player and released before each replay and in onStop.
 */
package app.almefen.ui

import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.almefen.R
import app.almefen.databinding.SheetStickerBinding
import app.almefen.domain.Sticker
import app.almefen.studio
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/** Shows one sticker at large size and lets the user play or delete it. */
class StickerSheet : BottomSheetDialogFragment() {

    private var player: MediaPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        state: Bundle?,
    ): View {
        val views = SheetStickerBinding.inflate(inflater, container, false)
        val studio = requireContext().studio
        // A missing image name becomes an empty string. A null sound name means the sticker is
        // silent.
        val sticker = Sticker(
            imageFile = requireArguments().getString(IMAGE).orEmpty(),
            soundFile = requireArguments().getString(SOUND),
        )

        animate(views.picture, studio.stickerFile(sticker.imageFile))

        views.picture.setOnClickListener { play(sticker) }
        views.play.setOnClickListener { play(sticker) }
        views.delete.setOnClickListener {
            requireActivity().confirmDelete(getString(R.string.delete_sticker_question)) {
                studio.deleteSticker(requireArguments().getString(PACK).orEmpty(), sticker)
                dismiss()
            }
        }

        // The sound plays automatically when the sheet opens.
        play(sticker)
        return views.root
    }

    override fun onStop() {
        super.onStop()
        // Stops the sound once the sheet is no longer visible. A later play creates a fresh
        // player.
        stop()
    }

    private fun animate(image: ImageView, file: File) {
        // ImageDecoder needs API 28, so older devices get a static thumbnail instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            image.showThumbnail(file)
            return
        }
        // Animated images decode to an AnimatedImageDrawable, which does not move until start() is
        // called. Still images decode to other drawables and skip that call.
        val picture = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file))
        image.setImageDrawable(picture)
        (picture as? AnimatedImageDrawable)?.start()
    }

    private fun play(sticker: Sticker) {
        // Stops first, so at most one player exists. For a silent sticker the method returns right
        // after stopping, so a tap only silences.
        stop()
        val file = requireContext().studio.stickerFile(sticker.soundFile ?: return)
        // MediaPlayer.create returns null when it fails, which leaves player null and plays
        // nothing.
        player = MediaPlayer.create(requireContext(), Uri.fromFile(file))?.apply { start() }
    }

    private fun stop() {
        player?.release()
        // Clearing the field keeps the next stop() from releasing the same player twice.
        player = null
    }

    companion object {
        /**
         * Argument keys shared by open and onCreateView.
         */
        private const val PACK = "pack"
        private const val IMAGE = "image"
        private const val SOUND = "sound"

        /**
         * Shows the sheet under the fragment tag "sticker".
         */
        fun open(manager: FragmentManager, packId: String, sticker: Sticker) =
            StickerSheet().apply {
                arguments = bundleOf(
                    PACK to packId,
                    IMAGE to sticker.imageFile,
                    SOUND to sticker.soundFile,
                )
            }.show(manager, "sticker")
    }
}
