/*
 * Shows one sticker pack, chosen by the id in its launch intent, as a grid of stickers. It
 * observes the library and redraws title, size, empty state and grid whenever the library changes.
 * The WhatsApp button's state is checked on each render and again on resume. Rename, delete and
 * add to WhatsApp act only once a render has stored the pack.
 */
package app.almefen.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import app.almefen.R
import app.almefen.databinding.ActivityPackBinding
import app.almefen.databinding.CellStickerBinding
import app.almefen.domain.Sticker
import app.almefen.domain.StickerLibrary
import app.almefen.domain.StickerPack
import app.almefen.studio

/** Every sticker of one pack, with add to WhatsApp, rename and delete. */
class PackActivity : AppCompatActivity() {

    companion object {
        private const val PACK = "pack"

        /**
         * Use this to open the screen: it writes the pack id under the same key that packId reads.
         */
        fun intent(context: Context, packId: String): Intent =
            Intent(context, PackActivity::class.java).putExtra(PACK, packId)
    }

    /**
     * Read lazily, on first use, because the launch intent is not available while fields are
     * initialised.
     */
    private val packId by lazy { intent.getStringExtra(PACK).orEmpty() }
    /**
     * Stays null until the first render, so the click handlers below do nothing before then.
     */
    private var pack: StickerPack? = null
    private lateinit var views: ActivityPackBinding

    /**
     * Cells are keyed by the sticker's image file, and a tap opens the sticker sheet for that
     * sticker in this pack.
     */
    private val cells = RowAdapter(CellStickerBinding::inflate, Sticker::imageFile) { bind, sticker ->
        bind.root.showThumbnail(bind.root.context.studio.stickerFile(sticker.imageFile))
        bind.root.setOnClickListener {
            StickerSheet.open(supportFragmentManager, packId, sticker)
        }
    }

    /**
     * Registered as a field, because the Activity Result API requires registration before the
     * activity is started.
     */
    private val addPack = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only an error message in the result is acted on; any other result is ignored.
        it.data?.getStringExtra("validation_error")?.let { error ->
            views.bottom.notice(error).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        views = ActivityPackBinding.inflate(layoutInflater)
        setContentView(views.root)
        views.root.keepClearOfSystemBars()

        // The column count comes from a resource, so it can differ by configuration.
        views.stickers.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.sticker_columns))
        views.stickers.adapter = cells

        views.back.setOnClickListener { finish() }
        views.rename.setOnClickListener {
            pack?.let { pack -> askPackName(pack.name) { studio.renamePack(packId, it) } }
        }
        views.delete.setOnClickListener { deletePack() }
        views.addToWhatsapp.setOnClickListener { addToWhatsApp() }

        studio.library.observe(this) { render(it) }
    }

    override fun onResume() {
        super.onResume()
        // Added to WhatsApp while we were away? Then it should show up as added.
        showWhatsAppState()
    }

    internal fun render(library: StickerLibrary) {
        // When the pack is no longer in the library, the screen closes, so a deletion that reaches
        // the library also ends this screen.
        val shown = library.pack(packId) ?: return finish()  // the pack is gone
        pack = shown

        views.title.text = shown.name
        views.size.text = packSize(shown)
        views.empty.isVisible = shown.stickers.isEmpty()
        cells.submitList(shown.stickers)

        showWhatsAppState()
    }

    private fun showWhatsAppState() {
        val done = isInWhatsApp(packId)
        // Enabled only when the pack is not yet in WhatsApp and has at least one sticker; before
        // the first render, pack is null and the button stays disabled.
        views.addToWhatsapp.isEnabled = !done && pack?.stickers?.isNotEmpty() == true
        views.addToWhatsapp.setText(if (done) R.string.in_whatsapp else R.string.add_to_whatsapp)
    }

    private fun deletePack() {
        val name = pack?.name ?: return
        confirmDelete(getString(R.string.delete_pack_question, name)) {
            studio.deletePack(packId)
        }
    }

    private fun addToWhatsApp() {
        val shown = pack ?: return
        try {
            addPack.launch(addToWhatsAppIntent(shown))
        } catch (_: ActivityNotFoundException) {
            views.bottom.notice(getString(R.string.no_whatsapp)).show()
        }
    }
}
