/*
 * Stand-in for youtubedl-android's YoutubeDLRequest: a link and the yt-dlp options given with it.
 */
package com.yausername.youtubedl_android

class YoutubeDLRequest(private val url: String) {
    private val options = mutableListOf<String>()

    fun addOption(option: String): YoutubeDLRequest = apply { options += option }

    fun addOption(option: String, argument: String): YoutubeDLRequest = apply { options += listOf(option, argument) }

    internal fun arguments(): List<String> = options + url
}
