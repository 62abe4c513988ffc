/*
 * Stand-in for youtubedl-android's YoutubeDL, whose bundled Python and yt-dlp only run on Android
 * devices: it hands each request on to the host's `yt-dlp` command, sends its progress lines to
 * the callback and throws yt-dlp's error output when it exits with an error.
 */
package com.yausername.youtubedl_android

import android.content.Context
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object YoutubeDL {
    enum class UpdateChannel { STABLE }

    private val processes = ConcurrentHashMap<String, Process>()
    private val PROGRESS = Regex("""\[download]\s+([0-9.]+)%""")

    fun init(context: Context) = Unit

    fun execute(
        request: YoutubeDLRequest,
        processId: String? = null,
        callback: ((Float, Long, String) -> Unit)? = null,
    ): YoutubeDLResponse {
        val process = ProcessBuilder(listOf("yt-dlp", "--newline") + request.arguments()).start()
        processId?.let { processes[it] = process }
        try {
            val errors = StringBuilder()
            val reader = Thread { errors.append(process.errorStream.bufferedReader().readText()) }.apply { start() }
            val out = StringBuilder()
            process.inputStream.bufferedReader().forEachLine { line ->
                out.appendLine(line)
                PROGRESS.find(line)?.let { callback?.invoke(it.groupValues[1].toFloat(), -1, line) }
            }
            reader.join()
            val code = process.waitFor()
            if (code != 0) throw YoutubeDLException(errors.toString())
            return YoutubeDLResponse(out.toString(), errors.toString())
        } finally {
            processId?.let { processes.remove(it) }
        }
    }

    fun destroyProcessById(id: String): Boolean = processes.remove(id)?.destroy() != null

    fun updateYoutubeDL(context: Context, channel: UpdateChannel) = Unit

    fun versionName(context: Context): String? =
        ProcessBuilder("yt-dlp", "--version").start().inputStream.bufferedReader().readText().trim()
}

class YoutubeDLResponse(val out: String, val err: String)

class YoutubeDLException(message: String) : IOException(message)
