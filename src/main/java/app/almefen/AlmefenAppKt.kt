@file:JvmName("AlmefenAppKt")

package app.almefen

import android.content.Context
import app.almefen.studio.Studio
import app.almefen.update.AppUpdater

/** The app's shared [Studio], reached from any `Context`. */
val Context.studio: Studio
    get() = (applicationContext as AlmefenApp).studio

/** The app's shared [AppUpdater], reached from any `Context`. */
val Context.updater: AppUpdater
    get() = (applicationContext as AlmefenApp).updater
