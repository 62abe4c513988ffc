/*
 * Runs sticker making end to end under Robolectric with the real ffmpeg: Host.make writes inputs,
 * the studio loads them as drafts, and the editor, sound and save sheets are driven through
 * clicks, drags and picker results. Helpers wait on the main looper: draft until loading ends,
 * editor until the preview has a width, sheet until a DialogFragment's view exists. Videos need
 * Host.knowVideo first, since Robolectric's retriever knows only the metadata it is given.
 * Finished stickers are checked by their WebP header and ANIM chunk, with 120 s allowed for
 * encoding.
 */
package app.almefen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.almefen.domain.Draft
import app.almefen.domain.DraftStep
import app.almefen.ui.EditorActivity
import app.almefen.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
class StickerTest {
    private val app = Host.start()
    /**
     * Property order matters: Host.start has linked ffmpeg before these two inputs, a 600x400
     * still and a three-second Vorbis tone, are made.
     */
    private val photo = Host.make("photo.png", "-f", "lavfi", "-i", "color=blue:s=600x400", "-frames:v", "1")
    private val tone = Host.make("tone.ogg", "-f", "lavfi", "-i", "sine=d=3", "-c:a", "libvorbis")

    private fun draft(uri: Uri): Draft {
        // single() fails unless exactly one draft comes back for the one Uri.
        val id = app.studio.addDevice(listOf(uri)).single()
        Host.waitUntil { app.studio.draft(id)!!.step !is DraftStep.Loading }
        return app.studio.draft(id)!!
    }

    private fun editor(draft: Draft) =
        Robolectric.buildActivity(EditorActivity::class.java, EditorActivity.intent(app, draft.id)).setup().get()
            .also { screen -> Host.waitUntil { screen.findViewById<View>(R.id.preview)!!.width > 0 } }

    private fun FragmentActivity.sheet(tag: String): View {
        Host.waitUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun View.drag(fromX: Float, toX: Float) {
        // Down, two moves and up share one time, taken at the vertical middle, with a midway move
        // between the ends.
        val time = SystemClock.uptimeMillis()
        val y = height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    @Test
    fun theEditorFramesTrimsAndSavesAVideo() {
        val uri = Host.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=4", "-f", "lavfi", "-i", "sine=d=4", "-shortest")
        Host.knowVideo(app, uri, Host.file(uri))
        val draft = draft(uri)
        // Rounding down to 100 ms absorbs how far the encoded length differs from 4 s; that is
        // under 9500, so the whole clip is suggested.
        assertEquals(4000L, draft.trim.lengthMs / 100 * 100)
        val screen = editor(draft)

        val preview = screen.findViewById<View>(R.id.preview)!!
        // Dragging from the middle to a quarter of the width moves the picture left, which must
        // push the crop's centerX past 0.5.
        preview.drag(preview.width / 2f, preview.width / 4f)
        assertTrue("${preview.width} ${app.studio.draft(draft.id)}", app.studio.draft(draft.id)!!.framing.centerX > 0.5f)

        val part = screen.findViewById<View>(R.id.part)!!
        // Starts 8 dp inside the right edge and ends in the middle, which must shorten the 4 s
        // part to about 2000 ms, within 250 ms.
        part.drag(part.width - 8 * part.resources.displayMetrics.density, part.width / 2f)
        assertEquals(2000.0, app.studio.draft(draft.id)!!.trim.lengthMs.toDouble(), 250.0)

        screen.findViewById<View>(R.id.whole)!!.performClick()
        assertTrue(app.studio.draft(draft.id)!!.framing.whole)

        screen.findViewById<View>(R.id.next)!!.performClick()
        // sheet() fails after 60 s if the save sheet never appears.
        screen.sheet("save")
    }

    @Test
    fun aSoundComesFromADeviceFileOrALink() {
        val draft = draft(photo)
        assertTrue(draft.needsSound)
        val screen = editor(draft)
        screen.findViewById<View>(R.id.next)!!.performClick()
        screen.sheet("sound").findViewById<View>(R.id.file)!!.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        // Hands the picker's result back with the tone's Uri, as a device's file picker would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tone))
        Host.waitUntil { screen.sheet("sound").findViewById<View>(R.id.use)!!.isShown }
        screen.sheet("sound").findViewById<View>(R.id.use)!!.performClick()

        val sound = app.studio.draft(draft.id)!!.sound!!
        assertEquals(3000L, sound.durationMs / 100 * 100)
        // The three-second sound is under 9500 ms, so the photo's trim takes all of it.
        assertEquals(3000L, app.studio.draft(draft.id)!!.trim.lengthMs / 100 * 100)
        assertTrue(sound.peaks.any { it > 0.5f })

        // Host.files is where make wrote tone.ogg, so the link below reaches that file over HTTP.
        val site = Host.serve(Host.files)
        screen.findViewById<View>(R.id.sound)!!.performClick()
        val sheet = screen.sheet("sound")
        sheet.findViewById<EditText>(R.id.search)!!.apply { setText("$site/tone.ogg") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waiting on the message as well ends the wait as soon as the link fails, instead of
        // running out the timeout.
        Host.waitUntil { sheet.findViewById<View>(R.id.use)!!.isShown || sheet.findViewById<View>(R.id.message)!!.isShown }
        sheet.findViewById<View>(R.id.use)!!.performClick()
        assertNotEquals(sound, app.studio.draft(draft.id)!!.sound)
        // A sound from a link is titled with the link's host.
        assertEquals("127.0.0.1", app.studio.draft(draft.id)!!.sound!!.title)
    }

    @Test
    fun createdStickersLandInANewPack() {
        // Gives the draft a sound and saves it without the sheets, so only the main screen's
        // create path is driven.
        val draft = app.studio.draft(draft(photo).id)!!.withSound(app.studio.soundFromDevice(tone, "tone"))
        app.studio.save(draft)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.waitUntil { screen.findViewById<View>(R.id.create)!!.isEnabled }
        screen.findViewById<View>(R.id.create)!!.performClick()
        screen.sheet("save").findViewById<View>(R.id.new_pack)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.name)!!.setText("Party")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Encoding runs ffmpeg on the studio's threads, so the wait allows 120 s.
        Host.waitUntil(120) { app.studio.library.value!!.packs.singleOrNull()?.stickers?.size == 1 }
        val pack = app.studio.library.value!!.packs.single()
        assertEquals("Party", pack.name)
        val webp = app.studio.stickerFile(pack.stickers.single().imageFile).readBytes()
        // A WebP file holds "RIFF" at byte 0 and "WEBP" at byte 8.
        assertEquals("RIFF WEBP", String(webp, 0, 4) + " " + String(webp, 8, 4))
        assertTrue(app.studio.stickerFile(pack.stickers.single().soundFile!!).length() > 0)
        // Once the drafts are gone and lastSaved names the pack, the create button goes back to
        // its new_sticker label.
        Host.waitUntil { app.studio.drafts.value!!.isEmpty() && app.studio.lastSaved.value == pack.id }
        assertEquals(app.getString(R.string.new_sticker), screen.findViewById<TextView>(R.id.create)!!.text.toString())
    }

    @Test
    fun aLinkedVideoWithItsSoundBecomesAnAnimatedSticker() {
        Host.make("dance.mp4", "-f", "lavfi", "-i", "testsrc=s=640x480:d=3", "-f", "lavfi", "-i", "sine=d=3", "-shortest")
        val id = app.studio.addLinks(listOf("${Host.serve(Host.files)}/dance.mp4")).single()
        // The link is downloaded to drafts/<id>/source.mp4, so the metadata is registered under
        // that file's Uri but probed from the served copy, whose last segment names dance.mp4.
        Host.knowVideo(app, Uri.fromFile(app.cacheDir.resolve("drafts/$id/source.mp4")), Host.file(Uri.parse("x/dance.mp4")))
        Host.waitUntil { app.studio.draft(id)!!.step == DraftStep.Editing }
        app.studio.create(listOf(id), app.studio.createPack("Dance"))

        Host.waitUntil(120) { app.studio.library.value!!.packs.single().stickers.isNotEmpty() }
        val sticker = app.studio.library.value!!.packs.single().stickers.single()
        val webp = app.studio.stickerFile(sticker.imageFile).readBytes()
        assertEquals("RIFF WEBP", String(webp, 0, 4) + " " + String(webp, 8, 4))
        // An ANIM chunk marks the WebP as animated, not a single frame.
        assertTrue("ANIM" in String(webp, Charsets.ISO_8859_1))
        assertTrue(app.studio.stickerFile(sticker.soundFile!!).length() > 0)
    }
}
