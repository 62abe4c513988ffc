/*
 * Builds the intent that asks WhatsApp to add a sticker pack, and asks each listed WhatsApp
 * package whether a pack was added. Both name the same provider authority for the pack. The check
 * stops at the first package that answers yes.
 */
package app.almefen.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.almefen.BuildConfig
import app.almefen.domain.StickerPack

/** The WhatsApp packages that can be fed. */
private val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")

/**
 * Hands the whole pack to WhatsApp at once. WhatsApp fetches the pack
 * itself, from the provider.
 */
fun addToWhatsAppIntent(pack: StickerPack): Intent =
    Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK")
        .putExtra("sticker_pack_id", pack.id)
        .putExtra("sticker_pack_authority", BuildConfig.STICKER_AUTHORITY)
        .putExtra("sticker_pack_name", pack.name)

/**
 * Was the pack actually loaded into WhatsApp?
 *
 * Read from WhatsApp's own whitelist provider.
 */
fun Context.isInWhatsApp(packId: String): Boolean =
    WHATSAPP_PACKAGES.any { appPackage ->
        val question = Uri.parse(
            "content://$appPackage.provider.sticker_whitelist_check/is_whitelisted",
        ).buildUpon()
            .appendQueryParameter("authority", BuildConfig.STICKER_AUTHORITY)
            .appendQueryParameter("identifier", packId)
            .build()
        // A null cursor counts as not added, so the check moves on to the next package.
        contentResolver.query(question, null, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex("result")
            // True only when a "result" column and a first row exist and that row's value is 1.
            column >= 0 && cursor.moveToFirst() && cursor.getInt(column) == 1
        } ?: false
    }
