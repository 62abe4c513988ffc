package app.almefen.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.almefen.BuildConfig
import app.almefen.domain.AppUpdate
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Checks whether the copy of the app published on [site] is newer than this one,
 * and installs it: downloads it and hands it to Android's package installer.
 */
class AppUpdater(
    private val context: Context,
    private val site: String
) {
    /** Fetches the published version description and reports an update if it is newer. */
    fun check() {
        worker.execute {
            runCatching {
                AppUpdate.from(
                    connect("version.json").inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                )
            }.onSuccess { update ->
                if (update.isNewerThan(BuildConfig.VERSION_CODE)) {
                    state.postValue(UpdateState.Available(update))
                }
            }.onFailure {
                // Not being able to check is not an error the user needs to see
                Log.i(TAG, "Could not check for updates", it)
            }
        }
    }

    /**
     * Downloads the update, checks it against its SHA-256 hash, and sends it to the
     * package installer. The installer's answer arrives in [UpdateReceiver].
     */
    fun install(update: AppUpdate) {
        state.value = UpdateState.Downloading(0)

        worker.execute {
            val file = File(context.cacheDir, "update.apk")

            val result = runCatching {
                download(file, update.sha256)
                commit(file)
            }.onFailure {
                Log.w(TAG, "Could not update", it)
            }

            // Whatever happened, the temporary copy goes and the update can be asked for again
            file.delete()
            state.postValue(UpdateState.Available(update, failed = result.isFailure))
        }
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    private fun download(file: File, expectedHash: String) {
        val connection = connect("descargar")
        val totalBytes = connection.contentLength
        val digest     = MessageDigest.getInstance("SHA-256")

        connection.inputStream.use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(BUFFER_BYTES)
                var bytesRead: Int
                var bytesDownloaded = 0L
                var reportedFor = 0

                while (input.read(buffer).also { bytesRead = it } >= 0) {
                    digest.update(buffer, 0, bytesRead)
                    output.write(buffer, 0, bytesRead)

                    bytesDownloaded += bytesRead

                    val percent = if (totalBytes > 0) (100 * bytesDownloaded / totalBytes).toInt() else 0

                    if (percent != reportedFor) {
                        state.postValue(UpdateState.Downloading(percent))
                    }
                    reportedFor = percent
                }
            }
        }

        val hash = digest.digest().joinToString("") { "%02x".format(it) }

        if (hash != expectedHash) throw IOException("the downloaded update is damaged")
    }

    @Throws(IOException::class)
    private fun commit(file: File) {
        val installer = context.packageManager.packageInstaller
        val params    = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL)

        params.setAppPackageName(context.packageName)

        // Install without asking the user, where the platform allows it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }

        installer.openSession(installer.createSession(params)).use { session ->
            session.openWrite("app", 0, file.length()).use { out ->
                FileInputStream(file).use { it.copyTo(out) }
                session.fsync(out)
            }

            // The installer answers later, through this
            val flags  = PendingIntent.FLAG_UPDATE_CURRENT or
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0

            val answer = Intent(context, UpdateReceiver::class.java)
            val pending = PendingIntent.getBroadcast(context, 0, answer, flags)

            session.commit(pending.intentSender)
        }
    }

    /** Opens a connection to [path] on the update site and fails unless it answers 200. */
    @Throws(IOException::class)
    private fun connect(path: String): HttpURLConnection =
        (URL("$site/$path").openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout    = TIMEOUT_MS
            useCaches      = false

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP $responseCode")
            }
        }

    private companion object {
        const val TAG          = "AppUpdater"
        const val TIMEOUT_MS   = 20_000
        const val BUFFER_BYTES = 64 * 1024
    }

    private val worker: ExecutorService = Executors.newSingleThreadExecutor()

    /** What the screen shows about an update. */
    val state = MutableLiveData<UpdateState>(UpdateState.None)
}
