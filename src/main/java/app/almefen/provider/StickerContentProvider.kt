/*
 * Answers WhatsApp's reads from the packs held in the store that stickerStore returns. query turns
 * the packs into MatrixCursors whose rows follow PACK_COLUMNS or STICKER_COLUMNS. getType maps
 * each URI kind to a MIME type. openAssetFile opens a file only after publishedFileName confirms
 * that the named pack publishes it. The tray and the filler images are unpacked from the APK
 * assets into the cache on first use, and every other file comes from the store. Inserts, updates
 * and deletes all throw.
 */
package app.almefen.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor

import app.almefen.BuildConfig
import app.almefen.R
import app.almefen.domain.StickerPack
import app.almefen.studio.stickerStore

import java.io.File
import java.io.FileNotFoundException

/**
 * What WhatsApp reads when it imports and when it sends.
 *
 * It answers three kinds of URI:
 *
 * • `/metadata` — the packs: their ids, names, trays and versions.
 * • `/stickers` — the files inside a pack.
 * • `/stickers_asset` — the bytes of one of those files.
 */
class StickerContentProvider : ContentProvider() {

  override fun onCreate() = true

  /**
   * context is null until the provider is attached, so the store is built on first use, and
   * appContext throws if context is still null.
   */
  private val store by lazy { appContext.stickerStore() }

  private val appContext: Context get() = checkNotNull(context)

  // ─── querying ────────────────────────────────────────────────────────────

  override fun query(
      uri: Uri,
      projection: Array<out String>?,
      selection: String?,
      selectionArgs: Array<out String>?,
      sortOrder: String?,
  ): Cursor {
    val segments = uri.pathSegments
    // For "/metadata/abc" this is "abc". For "/metadata" it is null and every pack is kept. An
    // unknown id gives an empty cursor, not an error.
    val packId = segments.getOrNull(1)

    val packs = store.load().packs.filter { packId == null || it.id == packId }

    val cursor = when (segments.firstOrNull()) {
      METADATA -> packCursor(packs)
      STICKERS -> stickerCursor(packs)
      else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    // Lets observers of this URI re-query when a change is notified on it.
    cursor.setNotificationUri(appContext.contentResolver, uri)
    return cursor
  }

  // ─── files ───────────────────────────────────────────────────────────────

  override fun getType(uri: Uri): String {
    val prefix = "vnd.app.almefen.stickers"
    return when (uri.pathSegments.firstOrNull()) {
      // "/metadata" lists all packs while "/metadata/<id>" names one.
      METADATA ->
          if (uri.pathSegments.size == 1) "vnd.android.cursor.dir/$prefix.metadata"
          else "vnd.android.cursor.item/$prefix.metadata"
      STICKERS -> "vnd.android.cursor.dir/$prefix.stickers"

      // Judged only by the extension of the last segment, for example "a.opus" gives audio/ogg. It
      // does not check that the pack publishes the file.
      STICKERS_ASSET -> fileType(uri.pathSegments.last())

      else -> throw IllegalArgumentException("Unknown URI: $uri")
    }
  }

  @Throws(FileNotFoundException::class)
  override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
    // Any name that is neither the tray nor a file the pack publishes ends here, so other files in
    // the store or cache cannot be opened.
    val name = publishedFileName(uri) ?: throw FileNotFoundException("Unknown file: $uri")

    // The tray and the fillers come from the APK; everything else from the store.
    val file = if (name.isBundled()) bundledFile(name) else store.file(name)

    // The file is opened read-only whatever mode is asked for, and the descriptor spans the whole
    // file from offset 0.
    val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    return AssetFileDescriptor(descriptor, 0, file.length())
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

  override fun update(
      uri: Uri,
      values: ContentValues?,
      selection: String?,
      selectionArgs: Array<out String>?,
  ): Int = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
      throw UnsupportedOperationException()

  // ─── cursors ─────────────────────────────────────────────────────────────

  private fun packCursor(packs: List<StickerPack>): MatrixCursor {
    return MatrixCursor(PACK_COLUMNS).apply {
      packs.forEach { pack ->
        val publisher = appContext.getString(R.string.app_name)
        // The thirteen values must stay in the same order as PACK_COLUMNS.
        addRow(
          arrayOf(
            pack.id,
            pack.name,
            publisher,
            StickerPack.TRAY_ICON,
            // No store links, publisher contacts or policies.
            "",
            "",
            "",
            "",
            "",
            "",
            // The version changes as stickers are added and removed, so WhatsApp
            // re-reads the pack.
            "${BuildConfig.VERSION_CODE}-${pack.version}",
            // WhatsApp may cache the stickers.
            0,
            // Every pack is animated.
            1,
          )
        )
      }
    }
  }

  private fun stickerCursor(packs: List<StickerPack>): MatrixCursor =
      MatrixCursor(STICKER_COLUMNS).apply {
        // With no pack id, the published stickers of all packs are joined into one list. A sticker
        // without a sound gives a null sound cell.
        packs.flatMap { it.published }.forEach { sticker ->
          addRow(arrayOf(sticker.imageFile, EMOJI, "", sticker.soundFile))
        }
      }

  /**
   * The file a given URI points at — only if it is the tray or a file that the
   * pack named in the URI publishes.
   */
  private fun publishedFileName(uri: Uri): String? {
    val segments = uri.pathSegments
    if (segments.size != 3 || segments[0] != STICKERS_ASSET) return null

    val pack = store.load().pack(segments[1]) ?: return null
    // listOfNotNull drops absent sound files, so only names that exist can match.
    val files = pack.published.flatMap { listOfNotNull(it.imageFile, it.soundFile) }

    // For "/stickers_asset/p1/x.webp" this returns "x.webp" only if one of p1's published stickers
    // uses it as image or sound.
    return segments[2].takeIf { it == StickerPack.TRAY_ICON || it in files }
  }

  /** The tray and the fillers, shipped in the APK's assets. */
  private fun String.isBundled() =
      this == StickerPack.TRAY_ICON || StickerPack.FILLERS.any { it.imageFile == this }

  @Throws(FileNotFoundException::class)
  private fun bundledFile(name: String): File {
    // The copy is kept in the cache under the version code as a prefix and is unpacked again only
    // when it is missing.
    val file = File(appContext.cacheDir, "${BuildConfig.VERSION_CODE}_$name")
    if (!file.exists()) {
      // Copying into a temporary file and then renaming it means the final name never points at a
      // half-written copy.
      val temporary = File.createTempFile("bundled", null, appContext.cacheDir)
      appContext.assets.open("pack/$name").use { from ->
        temporary.outputStream().use { to -> from.copyTo(to) }
      }
      if (!temporary.renameTo(file)) throw FileNotFoundException("Could not unpack $name")
    }
    return file
  }

  /** The MIME type of a published file. */
  private fun fileType(name: String) =
      when (name.substringAfterLast('.')) {
        "png" -> "image/png"
        "webp" -> "image/webp"
        "opus" -> "audio/ogg"
        else -> throw IllegalArgumentException("Unknown file type: $name")
      }

  /**
   * The first path segment decides which kind of URI a request is.
   */
  private companion object {
    private const val METADATA = "metadata"
    private const val STICKERS = "stickers"
    private const val STICKERS_ASSET = "stickers_asset"

    /** What gets listed as a sticker's emoji. */
    private const val EMOJI = "\uD83D\uDE02" // 😂

    /**
     * The order must match the row built in packCursor.
     */
    private val PACK_COLUMNS =
        arrayOf(
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "android_play_store_link",
            "ios_app_download_link",
            "sticker_pack_publisher_email",
            "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website",
            "image_data_version",
            "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack",
        )

    /**
     * The order must match the row built in stickerCursor: image, emoji, accessibility text,
     * sound.
     */
    private val STICKER_COLUMNS =
        arrayOf(
            "sticker_file_name",
            "sticker_emoji",
            "sticker_accessibility_text",
            "sticker_sound_file_name",
        )
  }
}
