/*
 * Stand-in for youtubedl-android's FFmpeg package: the host's `ffmpeg` is already installed.
 */
package com.yausername.ffmpeg

import android.content.Context

object FFmpeg {
    fun init(context: Context) = Unit
}
