/*
 * The device's part in the tests, with Robolectric as the host: Debian's ffmpeg as the app's
 * libffmpeg.so, a media provider for picked files, the metadata a device reads from a video,
 * a web server on 127.0.0.1, and waiting for the studio's threads.
 */
package app.almefen

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.Choreographer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

object Host {
    val files: File = Files.createTempDirectory("device").toFile()

    /** Gives the app its native ffmpeg and the picked-files provider; call before the studio is used. */
    fun start(): AlmefenApp {
        val app = RuntimeEnvironment.getApplication() as AlmefenApp
        val native = File(app.filesDir, "native").apply { mkdirs() }
        File(native, "libffmpeg.so").apply { delete() }.toPath().let { Files.createSymbolicLink(it, File("/usr/bin/ffmpeg").toPath()) }
        app.applicationInfo.nativeLibraryDir = native.path
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        // The editor redraws on every frame, so frames come only as the clock moves, as on a
        // device; the main thread's display clock is made first, before any player makes its own.
        ShadowChoreographer.setPaused(true)
        Choreographer.getInstance()
        return app
    }

    /** Makes a file in the device's storage with ffmpeg and returns the picker's Uri for it. */
    fun make(name: String, vararg arguments: String): Uri {
        run(listOf("ffmpeg", "-y", "-loglevel", "error") + arguments + File(files, name).path)
        return Uri.parse("content://${PickedFiles.AUTHORITY}/$name")
    }

    fun file(uri: Uri) = File(files, uri.lastPathSegment!!)

    /** What a device's MediaMetadataRetriever reads from [file], told to Robolectric's retriever. */
    fun knowVideo(context: Context, uri: Uri, file: File) {
        val source = DataSource.toDataSource(context, uri)
        val probe = run(listOf("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", file.path))
        fun value(key: String) = Regex("(?m)^$key=(.+)$").find(probe)?.groupValues?.get(1)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, value("width"))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, value("height"))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, (value("duration")!!.toDouble() * 1000).toLong().toString())
        if ("codec_type=audio" in probe) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
    }

    /** Serves [folder] on 127.0.0.1 and returns its address. */
    fun serve(folder: File): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix("/"))
            val body = if (file.isFile) file.readBytes() else null
            exchange.responseHeaders.add("Content-Type", if (file.extension == "mp4") "video/mp4" else "application/octet-stream")
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    /** Runs the main thread until [done] holds, while the app's other threads work. */
    fun waitUntil(seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME)
            if (done()) return
            Thread.sleep(50)
        }
        fail("still waiting after $seconds s")
    }

    private val FRAME = Duration.ofMillis(16)

    private fun run(command: List<String>): String {
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { out }
        return out
    }
}

/** The device's media provider, from which the pickers return files. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri): String = when (File(uri.path!!).extension) {
        "png" -> "image/png"
        "mp4" -> "video/mp4"
        else -> "audio/ogg"
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(Host.file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "app.almefen.test.picked"
    }
}
