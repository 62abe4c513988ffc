/*
 * Exercises the pack screen, the sticker sheet, the app's sticker content provider and the move of
 * an old single-pack file, each against a pack store seeded before the test. Property initializers
 * and the init block run in order, so Host.start has set up ffmpeg and the picker provider before
 * ffmpeg writes a one-second animated webp and a sine opus into filesDir/pack beside a
 * library.json that holds pack_1, "Party", version 2. UI tests build a fresh PackActivity and
 * confirm dialogs by clicking the positive button and pumping the main looper until the dialog
 * closes. WhatsAppList answers 1 to every query, so once it is registered the screen treats the
 * pack as already added.
 */
package app.almefen

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.almefen.ui.PackActivity
import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PackTest {
    private val app = Host.start()
    /**
     * Tests read files back from this folder to check that deleting a sticker or pack removes them
     * from storage.
     */
    private val store = File(app.filesDir, "pack")

    /** A pack "Party" with one sticker, as an earlier run of the app left it. */
    init {
        // Kotlin's copyTo creates the missing pack folder; the lavfi source is red at 512x512 for
        // one second at 5 fps, and "-loop 0" makes the webp loop.
        Host.make("cat.webp", "-f", "lavfi", "-i", "color=red:s=512x512:d=1", "-r", "5", "-loop", "0").let { Host.file(it).copyTo(File(store, "cat.webp")) }
        Host.make("cat.opus", "-f", "lavfi", "-i", "sine=d=1").let { Host.file(it).copyTo(File(store, "cat.opus")) }
        File(store, "library.json").writeText(
            """{"packs":[{"id":"pack_1","name":"Party","version":2,"stickers":[{"image":"cat.webp","sound":"cat.opus"}]}]}""",
        )
    }

    /**
     * Each call builds a new PackActivity, so a screen built after the WhatsApp provider is
     * registered reads the new state while an older screen keeps its own.
     */
    private fun screen() =
        Robolectric.buildActivity(PackActivity::class.java, PackActivity.intent(app, "pack_1")).setup().get()

    /**
     * The click's handlers may post work to the main looper, so waitUntil pumps it until the
     * dialog is gone before the caller asserts.
     */
    private fun AlertDialog.confirm() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.waitUntil { !isShowing }
    }

    @Test
    fun thePackScreenAddsToWhatsAppRenamesAndDeletes() {
        val screen = screen()
        assertEquals("Party", screen.findViewById<TextView>(R.id.title)!!.text.toString())
        val add = screen.findViewById<TextView>(R.id.add_to_whatsapp)!!
        assertTrue(add.isEnabled)
        add.performClick()
        // Pops the intent the click started, so a second click would need a second read.
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", asked.action)
        // Joins the three extras with spaces to check them in one assertion; a missing extra fails
        // at the !! instead.
        assertEquals("pack_1 app.almefen.stickers Party", listOf("sticker_pack_id", "sticker_pack_authority", "sticker_pack_name").joinToString(" ") { asked.getStringExtra(it)!! })

        // From here on every whitelist query returns 1, so the screen built next must disable the
        // button and show the in_whatsapp text.
        Robolectric.setupContentProvider(WhatsAppList::class.java, "com.whatsapp.provider.sticker_whitelist_check")
        screen().let {
            val shown = it.findViewById<TextView>(R.id.add_to_whatsapp)!!
            assertFalse(shown.isEnabled)
            assertEquals(app.getString(R.string.in_whatsapp), shown.text.toString())
        }

        screen.findViewById<View>(R.id.rename)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply { findViewById<EditText>(R.id.name)!!.setText("Beach") }.confirm()
        assertEquals("Beach", screen.findViewById<TextView>(R.id.title)!!.text.toString())

        screen.findViewById<View>(R.id.delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).confirm()
        assertTrue(screen.isFinishing)
        // Deleting the last pack leaves the studio's library empty and removes the sticker's webp
        // from the store.
        assertTrue(app.studio.library.value!!.packs.isEmpty())
        assertFalse(File(store, "cat.webp").exists())
    }

    @Test
    fun theStickerSheetDeletesOneSticker() {
        val screen = screen()
        val grid = screen.findViewById<RecyclerView>(R.id.stickers)!!
        // The grid binds items only after layout passes, which come as waitUntil moves the main
        // looper.
        Host.waitUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The sheet's view exists only once the fragment transaction has run, so the test waits
        // for it before reading it.
        Host.waitUntil { screen.supportFragmentManager.findFragmentByTag("sticker")?.view != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("sticker") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).confirm()
        // Both the confirm dialog and the sheet must close before the pack is checked.
        Host.waitUntil { sheet.dialog?.isShowing != true }
        assertTrue(app.studio.library.value!!.pack("pack_1")!!.stickers.isEmpty())
        assertFalse(File(store, "cat.opus").exists())
        assertTrue(screen.findViewById<View>(R.id.empty)!!.isShown)
    }

    @Test
    fun theProviderHandsWhatsAppThePackAndItsFiles() {
        val resolver = app.contentResolver
        val base = "content://app.almefen.stickers"
        resolver.query(Uri.parse("$base/metadata"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.count)
            assertEquals("pack_1 Party tray.png 4-2", listOf("sticker_pack_identifier", "sticker_pack_name", "sticker_pack_icon", "image_data_version").joinToString(" ") { column -> it.getString(it.getColumnIndexOrThrow(column)) })
        }
        // A pack id that does not exist gives an empty cursor, not null, so the !! holds and the
        // count is 0.
        resolver.query(Uri.parse("$base/metadata/other"), null, null, null, null)!!.use { assertEquals(0, it.count) }
        val stickers = resolver.query(Uri.parse("$base/stickers/pack_1"), null, null, null, null)!!.use {
            // Reads column 0 and column 3 of each row until moveToNext fails; a null in column 3
            // turns into the text "null" when concatenated.
            generateSequence { if (it.moveToNext()) it.getString(0) + ":" + it.getString(3) else null }.toList()
        }
        // One real sticker plus two fillers make three rows, the same padding
        // StickerPack.published shows in RulesTest.
        assertEquals(listOf("cat.webp:cat.opus", "filler_1.webp:null", "filler_2.webp:null"), stickers)

        // Store files are sized by length and bundled assets by available() on a fresh stream;
        // each descriptor's length must match.
        for ((name, size) in listOf("cat.webp" to File(store, "cat.webp").length(), "cat.opus" to File(store, "cat.opus").length(), "tray.png" to app.assets.open("pack/tray.png").use { it.available() }.toLong(), "filler_2.webp" to app.assets.open("pack/filler_2.webp").use { it.available() }.toLong())) {
            resolver.openAssetFileDescriptor(Uri.parse("$base/stickers_asset/pack_1/$name"), "r")!!.use { assertEquals(name, size, it.length) }
        }
        // ISO_8859_1 maps every byte to one char, so searching for the ANIM chunk cannot trip on
        // bytes that are not valid text.
        resolver.openInputStream(Uri.parse("$base/stickers_asset/pack_1/filler_1.webp"))!!.use { assertTrue(String(it.readBytes(), Charsets.ISO_8859_1).contains("ANIM")) }
        // A filler that does not exist, a file that is not a sticker and a path leaving the pack
        // folder must each throw FileNotFoundException; runCatching catches the throw so it can be
        // checked.
        for (name in listOf("filler_3.webp", "library.json", "../pack/cat.webp")) {
            assertTrue(name, runCatching { resolver.openAssetFileDescriptor(Uri.parse("$base/stickers_asset/pack_1/$name"), "r") }.exceptionOrNull() is FileNotFoundException)
        }
        assertEquals("image/webp audio/ogg", listOf("a.webp", "a.opus").joinToString(" ") { resolver.getType(Uri.parse("$base/stickers_asset/pack_1/$it"))!! })
    }

    @Test
    fun anOldSinglePackMovesIntoTheLibrary() {
        // Replaces the library with the legacy pack.json before this test reads studio.library,
        // which must then turn it into a one-pack library.
        File(store, "library.json").delete()
        File(store, "pack.json").writeText("""{"version":7,"stickers":[{"image":"cat.webp","sound":"cat.opus"}]}""")
        val pack = app.studio.library.value!!.packs.single()
        // The moved pack gets the fixed id my_sound_stickers and the localized first name, and
        // keeps the old version 7.
        assertEquals("my_sound_stickers ${app.getString(R.string.first_pack_name)} 7 1", "${pack.id} ${pack.name} ${pack.version} ${pack.stickers.size}")
        // Reading the old file alone writes no library.json; the rename below is what first writes
        // it.
        assertNull(File(store, "library.json").takeIf { it.exists() })
        app.studio.renamePack(pack.id, "Mine")
        assertTrue(File(store, "library.json").readText().contains("\"Mine\""))
        assertEquals("Mine", app.studio.library.value!!.pack("my_sound_stickers")!!.name)
    }
}

/** WhatsApp's list of the packs it holds: it holds every pack asked about. */
class WhatsAppList : ContentProvider() {
    override fun onCreate() = true
    /**
     * One "result" column holding 1 for any Uri.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("result")).apply { addRow(arrayOf(1)) }
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
