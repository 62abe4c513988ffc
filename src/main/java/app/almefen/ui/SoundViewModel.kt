/*
 * Drives a sound search-and-load screen, turning each request into a background job whose outcome
 * becomes a new SoundState in LiveData. search loads directly from a web link found in the text,
 * or else runs a text search. choose loads a picked result's link, and open loads a device Uri.
 * All of them go through run, which publishes a waiting state on the caller's thread, runs the job
 * on one worker thread, and posts either the job's state or an error state.
 */
package app.almefen.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.almefen.domain.Sound
import app.almefen.domain.SoundResult
import app.almefen.domain.findWebLinks
import app.almefen.studio
import java.util.concurrent.Executors

class SoundViewModel(application: Application) : AndroidViewModel(application) {

    private val studio = application.studio
    /**
     * A single thread runs jobs one at a time, in the order they were submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Starts non-null, which current() relies on.
     */
    private val mutableState = MutableLiveData(SoundState())
    val state: LiveData<SoundState> = mutableState

    fun search(text: String) {
        // Only the first link counts. Its host, or an empty string if it has none, becomes the
        // title.
        val link = findWebLinks(text).firstOrNull()
        if (link != null) {
            loadSound(id = null) {
                studio.soundFromLink(link, Uri.parse(link).host.orEmpty())
            }
            return
        }

        run(SoundState(working = true)) {
            SoundState(results = studio.searchSounds(text))
        }
    }

    fun choose(result: SoundResult) {
        loadSound(id = result.id) {
            studio.soundFromLink(result.link, result.title)
        }
    }

    fun open(uri: Uri, title: String) {
        loadSound(id = null) {
            studio.soundFromDevice(uri, title)
        }
    }

    private fun loadSound(id: String?, load: () -> Sound) {
        // Copies the current state, so existing results stay visible while the old sound and error
        // are cleared. choose records its result id, and the other callers record null.
        val waiting = current().copy(working = true, chosenId = id, sound = null, failure = null)
        run(waiting) {
            waiting.copy(working = false, sound = load())
        }
    }

    private fun run(waiting: SoundState, task: () -> SoundState) {
        // While a job is working, new calls are dropped, not queued.
        if (current().working) return
        // setValue must be called on the main thread, so callers must be on it too. The worker
        // uses postValue instead.
        mutableState.value = waiting
        worker.execute {
            // If the job throws, the state becomes an error state: working stops, the id is
            // cleared and studio.describe supplies the message.
            runCatching { task() }
                .fold(
                    onSuccess = mutableState::postValue,
                    onFailure = { failure ->
                        mutableState.postValue(
                            waiting.copy(
                                working = false,
                                chosenId = null,
                                failure = studio.describe(failure),
                            ),
                        )
                    },
                )
        }
    }

    /**
     * Never fails here, because the LiveData is created with a value and only ever given values.
     */
    private fun current() = checkNotNull(mutableState.value)

    override fun onCleared() {
        // Interrupts any running job and drops queued ones.
        worker.shutdownNow()
    }
}
