/*
 * Drives the main screen on Robolectric to check how drafts get added, first from a picked photo
 * and then from web links pasted from the clipboard. Each test builds a fresh MainActivity and
 * opens the add sheet by clicking the add button. It then polls the studio's drafts through
 * Host.waitUntil. Loading runs on the studio's own threads, and the main looper moves only when
 * that helper idles it. Media files are made with ffmpeg in Host's storage before the screen is
 * built, and links point at Host's local web server.
 */
package app.almefen

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.almefen.domain.DraftStep
import app.almefen.domain.MediaKind
import app.almefen.ui.EditorActivity
import app.almefen.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddTest {
    /**
     * Host.start runs as each test instance is built, so the native ffmpeg link, the picked-files
     * provider and the paused display clock exist before any activity or studio call.
     */
    private val app = Host.start()

    /**
     * setup() takes the activity through create, start and resume, so its views are attached and
     * isShown reflects what a user would see.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Finds the sheet by its fragment tag "add". The wait is needed because the fragment is added
     * only once the main looper runs, and requireView throws while the fragment has no view.
     */
    private fun MainActivity.openAddSheet(): View {
        findViewById<View>(R.id.add)!!.performClick()
        Host.waitUntil { supportFragmentManager.findFragmentByTag("add") != null }
        return (supportFragmentManager.findFragmentByTag("add") as DialogFragment).requireView()
    }

    @Test
    fun startShowsTheEmptyList() {
        val screen = main()
        assertTrue(screen.findViewById<View>(R.id.empty)!!.isShown)
        assertTrue(screen.findViewById<View>(R.id.add)!!.isShown)
        // With no drafts, the empty view and the add button show and the update view stays hidden.
        assertFalse(screen.findViewById<View>(R.id.update)!!.isShown)
    }

    @Test
    fun aPickedPhotoBecomesADraftInTheEditor() {
        // A single 640x480 solid-colour frame, reached by the app only through the picker's
        // content Uri.
        val photo = Host.make("photo.png", "-f", "lavfi", "-i", "color=red:s=640x480", "-frames:v", "1")
        val screen = main()
        screen.openAddSheet().findViewById<View>(R.id.gallery)!!.performClick()
        // The gallery click starts a picker for a result. The test answers it directly, with the
        // photo's Uri as the chosen data.
        val picker = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))

        // These are two waits. First the draft appears, and then its step leaves Loading, which
        // happens only after the media has been read on another thread.
        Host.waitUntil { app.studio.drafts.value!!.isNotEmpty() }
        val id = app.studio.drafts.value!!.single().id
        Host.waitUntil { app.studio.draft(id)!!.step !is DraftStep.Loading }
        assertEquals(DraftStep.Editing, app.studio.draft(id)!!.step)
        val media = app.studio.draft(id)!!.media!!
        // Kind and size are compared as one pair, so a failure shows all three values at once.
        assertEquals(MediaKind.PHOTO to (640 to 480), media.kind to (media.width to media.height))
        assertTrue(media.thumbnail!!.length() > 0)
        // Once the draft is loaded, the main screen opens the editor for it.
        assertEquals(EditorActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(screen.findViewById<View>(R.id.empty)!!.isShown)
    }

    @Test
    fun aCopiedLinkBecomesAVideoDraft() {
        // A 2 s 320x240 test pattern with a sine track. -shortest ends the file with the shorter
        // of the two inputs.
        Host.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=2", "-f", "lavfi", "-i", "sine=d=2", "-shortest")
        val site = Host.serve(Host.files)
        val screen = main()
        val sheet = screen.openAddSheet()
        // Text without a web link shows the hint on the sheet.
        copy("nothing to see")
        sheet.findViewById<View>(R.id.paste)!!.performClick()
        assertTrue(sheet.findViewById<View>(R.id.hint)!!.isShown)

        // Two links in one text. clip.mp4 exists, but gone.mp4 gets a 404, so one draft should
        // load and the other fail. The trailing "," and "!" must not become part of the links.
        copy("look at $site/clip.mp4, and $site/gone.mp4!")
        sheet.findViewById<View>(R.id.paste)!!.performClick()
        Host.waitUntil { app.studio.drafts.value!!.size == 2 }
        // The drafts list is reversed here so the two ids follow the order in which the links were
        // pasted.
        val (clip, gone) = app.studio.drafts.value!!.map { it.id }.reversed()
        // Robolectric's retriever reads nothing from a real file. The downloaded source, kept
        // under the draft's cache folder, is therefore told the metadata that ffprobe reads from
        // the served file.
        Host.knowVideo(app, Uri.fromFile(app.cacheDir.resolve("drafts/$clip/source.mp4")), Host.file(Uri.parse("x/clip.mp4")))
        Host.waitUntil { app.studio.draft(clip)!!.step == DraftStep.Editing && app.studio.draft(gone)!!.step is DraftStep.Failed }
        val media = app.studio.draft(clip)!!.media!!
        assertEquals(Triple(320, 240, true), Triple(media.width, media.height, media.hasSound))
        // Rounds the duration down to 100 ms, so a probe of 2023 ms becomes 2000.
        assertEquals(2000L, media.durationMs / 100 * 100)
        assertTrue((app.studio.draft(gone)!!.step as DraftStep.Failed).reason.startsWith("[generic]"))

        // Clicking a failed row retries it. The step goes back to Loading at once and then fails
        // again, because the file is still missing.
        screen.failedRow().performClick()
        assertTrue(app.studio.draft(gone)!!.step is DraftStep.Loading)
        Host.waitUntil { app.studio.draft(gone)!!.step is DraftStep.Failed }
        screen.failedRow().findViewById<View>(R.id.discard)!!.performClick()
        // Discarding the failed draft leaves only the loaded one.
        Host.waitUntil { app.studio.drafts.value!!.map { it.id } == listOf(clip) }
    }

    /**
     * Forces measure and layout on every poll, so that rows from the latest diff are attached.
     * singleOrNull yields null while zero rows or several rows show the failed-retry status.
     */
    private fun MainActivity.failedRow(): View {
        // The list's rows change after their diff, which runs on its own thread.
        fun row() = findViewById<RecyclerView>(R.id.rows)!!.apply { measure(0, 0); layout(0, 0, 1000, 2000) }.children
            .singleOrNull { it.findViewById<TextView>(R.id.status)!!.text == getString(R.string.failed_retry) }
        Host.waitUntil { row() != null }
        return row()!!
    }

    /**
     * Puts plain text with an empty label on the clipboard, where the paste button reads it.
     */
    private fun copy(text: String) =
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", text))
}
