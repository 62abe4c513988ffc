/*
 * Robolectric test of the update flow against a site on this machine: LocalSiteApp points its site
 * at a temporary folder handed to Host.serve, and UpdateTest writes an apk and a version.json
 * there, then presses the update button. A wrong hash must leave the state Available with failed
 * set and no installer session. The correct SHA-256 must open a session for app.almefen. A
 * pending-user-action broadcast to UpdateReceiver must then start the confirm intent it carries.
 */
package app.almefen

import android.content.Intent
import android.content.pm.PackageInstaller
import android.view.View
import app.almefen.ui.MainActivity
import app.almefen.update.UpdateReceiver
import app.almefen.update.UpdateState
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app with its update site on this machine, as the site's comment in AlmefenApp intends. */
class LocalSiteApp : AlmefenApp() {
    override val site = UpdateSite.address
}

object UpdateSite {
    /**
     * The object is initialised once, so every test shares this folder and address.
     */
    val folder: File = Files.createTempDirectory("site").toFile()
    val address = Host.serve(folder)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalSiteApp::class)
class UpdateTest {
    private val app = Host.start()
    /**
     * Byte i holds i*7 truncated to a byte; these are the bytes hashed later in the test.
     */
    private val apk = ByteArray(200_000) { (it * 7).toByte() }.also { File(UpdateSite.folder, "descargar").writeBytes(it) }

    private fun publish(versionCode: Int, sha256: String) = File(UpdateSite.folder, "version.json")
        .writeText("""{"versionCode":$versionCode,"versionName":"0.$versionCode","sha256":"$sha256"}""")

    @Test
    fun theUpdateButtonInstallsAVerifiedNewerVersion() {
        // Sixty-four zeros are well-formed hex that cannot match the apk, so the update is
        // expected to fail.
        publish(5, "0".repeat(64))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = screen.findViewById<View>(R.id.update)!!
        Host.waitUntil { button.isShown && button.isEnabled }
        button.performClick()
        Host.waitUntil { (app.updater.state.value as? UpdateState.Available)?.failed == true }
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())

        // Two lowercase hex digits per byte give the 64-character digest.
        publish(5, MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) })
        // The check rereads version.json, so the second click sees the correct hash.
        app.updater.check()
        Host.waitUntil { (app.updater.state.value as? UpdateState.Available)?.failed == false }
        button.performClick()
        Host.waitUntil { (app.updater.state.value as? UpdateState.Available)?.failed == false }
        assertEquals("app.almefen", app.packageManager.packageInstaller.allSessions.single().appPackageName)

        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Imitates the installer reporting that the user must confirm.
        app.sendBroadcast(Intent(app, UpdateReceiver::class.java).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm))
        Host.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
    }
}
