package app.almefen.studio

import android.content.Context
import app.almefen.R
import app.almefen.data.StickerStore
import java.io.File

/** Where the sticker store lives. */
fun stickerStore(context: Context) = StickerStore(
    root = File(context.filesDir, "pack"),
    defaultName = context.getString(R.string.first_pack_name),
)
