/*
 * Turns a content Uri into a Media record, a thumbnail file, animation frames, a rendered sticker
 * or a local copy. Videos are read through one MediaMetadataRetriever session opened and released
 * by withRetriever, while photos go through bitmap, which decodes with ImageDecoder on API 28 and
 * up and falls back to BitmapFactory with EXIF rotation below it. Frames and decoded photos are
 * shrunk to fixed bounds before use, and every file write goes through save, which creates the
 * parent folders first.
 */
package app.almefen.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build

import androidx.exifinterface.media.ExifInterface

import app.almefen.domain.Framing
import app.almefen.domain.Media
import app.almefen.domain.MediaKind
import app.almefen.domain.STICKER_SIDE

import java.io.File
import java.io.IOException

import kotlin.math.max
import kotlin.math.roundToInt

// Reads the device's videos and photos into the domain types, and renders stickers.
class MediaReader(private val context: Context) {

    // --- Videos -------------------------------------------------------------

    fun video(uri: Uri, thumbnail: File): Media = withRetriever(uri) { retriever ->
        fun number(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0

        val rawWidth = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
        val rawHeight = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
        // The exception is thrown inside withRetriever, so the retriever is still released.
        if (rawWidth == 0 || rawHeight == 0) throw IOException("this file has no video")

        // A clip turned a quarter turn reports its size unrotated, so swap it.
        val rotation = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        // Rotations 90 and 270 swap the sides, 0 and 180 keep them: a 1920x1080 clip tagged 90
        // becomes 1080 wide and 1920 high.
        val turned = rotation % HALF_TURN != 0

        // The thumbnail is written only when a frame at time 0 decodes; otherwise the record gets
        // a null thumbnail unless a file already sits at that path.
        retriever.frame(0, THUMBNAIL_SIDE)?.let { save(it, thumbnail, Bitmap.CompressFormat.JPEG) }

        Media(
            uri = uri.toString(),
            kind = MediaKind.VIDEO,
            width = if (turned) rawHeight else rawWidth,
            height = if (turned) rawWidth else rawHeight,
            durationMs = number(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong(),
            hasSound = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null,
            thumbnail = if (thumbnail.exists()) thumbnail else null,
        )
    }

    // --- Photos -------------------------------------------------------------

    fun photo(uri: Uri, thumbnail: File): Media {
        // The decoded photo is already bounded by MAX_PHOTO_SIDE, so the reported size is the
        // decoded size, not the file's own.
        val source = bitmap(uri)
        save(source.scaled(THUMBNAIL_SIDE), thumbnail, Bitmap.CompressFormat.PNG)

        return Media(
            uri = uri.toString(),
            kind = MediaKind.PHOTO,
            width = source.width,
            height = source.height,
            durationMs = 0,
            hasSound = false,
            thumbnail = thumbnail,
        )
    }

    // --- Animation frames ---------------------------------------------------

    /** Decodes every requested frame with one retriever session; stops once `onFrame` returns false. */
    fun frames(uri: Uri, timesMs: List<Long>, onFrame: (index: Int, frame: Bitmap) -> Boolean) =
        withRetriever(uri) { retriever ->
            timesMs.forEachIndexed { index, timeMs ->
                val frame = retriever.frame(timeMs, FRAME_SIDE) ?: return@forEachIndexed
                // Returning from withRetriever ends the whole loop; a time whose frame fails to
                // decode is only skipped, and its index is not passed on.
                if (!onFrame(index, frame)) return@withRetriever
            }
        }

    // --- Photo decoding -----------------------------------------------------

    /**
     * Reads a photo with its longest edge bounded by MAX_PHOTO_SIDE.
     */
    fun bitmap(uri: Uri): Bitmap =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(context.contentResolver, uri),
        ) { imageDecoder, info, _ ->
            imageDecoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            // A 4000x3000 photo gives 4000/1440 ≈ 2.78, so it decodes at 1440x1080; at 1440 or
            // less the factor stays at most 1 and no target size is set.
            val shrink = max(info.size.width, info.size.height).toFloat() / MAX_PHOTO_SIDE
            if (shrink > 1f) imageDecoder.setTargetSize(
                (info.size.width / shrink).roundToInt(),
                (info.size.height / shrink).roundToInt(),
            )
        }
        else legacyBitmap(uri)

    // --- Rendering a 512px sticker ------------------------------------------

    /**
     * Renders the photo, placed by `framing`, into a 512px PNG at `output`.
     */
    fun renderSticker(uri: Uri, framing: Framing, output: File) {
        val source = bitmap(uri)
        // The placement's scale and offsets are in sticker pixels, on a 512 side.
        val placement = framing.placement(source.width, source.height, STICKER_SIDE.toFloat())
        // A new ARGB_8888 bitmap starts fully transparent, so the parts the photo does not cover
        // stay transparent in the PNG.
        val sticker = Bitmap.createBitmap(STICKER_SIDE, STICKER_SIDE, Bitmap.Config.ARGB_8888)
        Canvas(sticker).drawBitmap(
            source,
            Matrix().apply {
                setScale(placement.scale, placement.scale)
                // The translation is applied after the scale, so left and top move the already
                // scaled photo.
                postTranslate(placement.left, placement.top)
            },
            Paint(Paint.FILTER_BITMAP_FLAG),
        )
        save(sticker, output, Bitmap.CompressFormat.PNG)
    }

    // --- Copy a file into a local target ------------------------------------

    fun copy(uri: Uri, target: File): File {
        openInput(uri).use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
        return target
    }

    // --- internals ----------------------------------------------------------

    private fun openInput(uri: Uri) = context.contentResolver.openInputStream(uri)
        ?: throw IOException("the file cannot be opened")

    /**
     * Opens the Uri three times: once for the bounds, once for the pixels, once for the EXIF
     * rotation.
     */
    private fun legacyBitmap(uri: Uri): Bitmap {
        // Bounds first, to pick a sample size before the full decode.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        openInput(uri).use { BitmapFactory.decodeStream(it, null, bounds) }

        val options = BitmapFactory.Options().apply {
            // Integer division gives a whole sample size: a 4000-pixel edge gives 2 and decodes at
            // about 2000; anything under 2880 gives 1.
            inSampleSize = (max(bounds.outWidth, bounds.outHeight) / MAX_PHOTO_SIDE).coerceAtLeast(1)
        }
        val source = openInput(uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("the photo cannot be read")

        val turn = openInput(uri).use {
            ExifInterface(it).rotationDegrees
        }
        if (turn == 0) return source
        // Applies the EXIF turn to the decoded pixels so width and height come out in display
        // order.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { setRotate(turn.toFloat()) }, true)
    }

    // Sync frame closest to `timeMs`, scaled to fit within `side`.
    private fun MediaMetadataRetriever.frame(timeMs: Long, side: Int): Bitmap? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            /**
             * The retriever takes microseconds, and the scaled call fits the frame inside side by
             * side while keeping its aspect ratio.
             */
            getScaledFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, side, side)
        else getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.scaled(side)

    private fun Bitmap.scaled(side: Int): Bitmap {
        val factor = side.toFloat() / max(width, height)
        // Never enlarges: a bitmap already within side is returned as is.
        if (factor >= 1f) return this
        return Bitmap.createScaledBitmap(
            this,
            (width * factor).roundToInt().coerceAtLeast(1),
            (height * factor).roundToInt().coerceAtLeast(1),
            true,
        )
    }

    private fun save(bitmap: Bitmap, target: File, format: Bitmap.CompressFormat) {
        target.parentFile?.mkdirs()
        // PNG is lossless and ignores the quality value, so it only affects the JPEG video
        // thumbnails.
        target.outputStream().use { bitmap.compress(format, THUMBNAIL_QUALITY, it) }
    }

    private fun <T> withRetriever(uri: Uri, read: (MediaMetadataRetriever) -> T): T {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            // Release runs in the finally block, also when setDataSource or read throws.
            return read(retriever)
        } finally {
            retriever.release()
        }
    }

    private companion object {
        const val HALF_TURN = 180
        const val THUMBNAIL_SIDE = 320
        const val THUMBNAIL_QUALITY = 85

        // Animation frames decode downscaled to this side.
        const val FRAME_SIDE = 200

        // Longest edge a decoded photo keeps.
        const val MAX_PHOTO_SIDE = 1440
    }
}
