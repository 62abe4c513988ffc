/*
 * Runs the bundled ffmpeg binary as a child process and throws IOException on a nonzero exit.
 */
package app.almefen.media

import android.content.Context
import java.io.File
import java.io.IOException

internal class FfmpegRunner(context: Context) {
    private val executable = File(context.applicationInfo.nativeLibraryDir, "libffmpeg.so").path
    private val packages = File(context.noBackupFilesDir, "youtubedl-android/packages")
    /**
     * Library search path covers the lib folders of the python and ffmpeg packages.
     */
    private val libraryPath = listOf("python", "ffmpeg")
        .joinToString(":") { "$packages/$it/usr/lib" }
    private val temporaryDirectory = context.cacheDir.path

    fun run(arguments: List<String>) {
        val process = ProcessBuilder(listOf(executable) + arguments)
            .redirectErrorStream(true)
            .apply {
                environment()["LD_LIBRARY_PATH"] = libraryPath
                environment()["TMPDIR"] = temporaryDirectory
            }
            .start()
        // Reading all output before waitFor stops the child blocking on a full pipe; stderr is
        // merged in.
        val log = process.inputStream.bufferedReader().use { it.readText() }
        val code = process.waitFor()
        if (code != 0) {
            // Only the last MAX_LOG_CHARS characters of output reach the message.
            throw IOException("FFmpeg failed ($code): ${log.takeLast(MAX_LOG_CHARS)}")
        }
    }

    private companion object {
        const val MAX_LOG_CHARS = 600
    }
}
