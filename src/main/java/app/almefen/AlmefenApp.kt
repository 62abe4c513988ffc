/*
 * Keeps one Studio and one AppUpdater in the Application; because each is built on first access,
 * the updater reads a subclass's overridden site after construction.
 */
package app.almefen

import android.app.Application
import android.content.Context
import app.almefen.studio.Studio
import app.almefen.update.AppUpdater

/**
 * Holds the app-wide [Studio] and [AppUpdater], each created on first use.
 * [site] is open so a subclass can point the updater elsewhere.
 */
open class AlmefenApp : Application() {

    protected open val site: String = "https://updates.example"

    val studio: Studio by lazy { Studio(this) }

    val updater: AppUpdater by lazy { AppUpdater(this, site) }
}

/** The app's shared [Studio], reached from any `Context`. */
val Context.studio: Studio
    get() = (applicationContext as AlmefenApp).studio

/** The app's shared [AppUpdater], reached from any `Context`. */
val Context.updater: AppUpdater
    get() = (applicationContext as AlmefenApp).updater
