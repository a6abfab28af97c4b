/*
 * Fetches the consent list from the TV API on the IO dispatcher and combines it with choices kept
 * in a private "consent" preferences file, keyed by consent id. Each change is written first, then
 * the whole list is fetched again so observers see the new value. onClose has ConsentManager read
 * the stored choices.
 */
package consent

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData
import core.ConsentManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The consents the TV API asks for, each with the user's stored choice (an opt-in consent is off
 * until chosen, an opt-out one on); choices are stored at once and apply when the screen closes.
 */
class ConsentViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = application.getSharedPreferences("consent", Context.MODE_PRIVATE)
    private val data = MutableLiveData<ConsentData?>()

    fun consentData(): LiveData<ConsentData?> {
        // Data is fetched only while none is held, so a failed load, which leaves null, is tried
        // again on the next call.
        if (data.value == null) load()
        return data
    }

    fun consent(id: String): Consent? = data.value?.options?.firstOrNull { it.id == id }

    fun setAllowed(id: String, allowed: Boolean) {
        prefs.edit().putBoolean(id, allowed).apply()
        load()
    }

    /** The stored choices are the ones in force from now on. */
    fun onClose() {
        ConsentManager.init(getApplication())
    }

    private fun load() {
        viewModelScope.launch {
            data.value = try {
                val properties = withContext(Dispatchers.IO) { ExApplication.dependencies.tvApi().consent() }
                ConsentData(properties.label, properties.textLabel, properties.options.map {
                    // For a consent with optIn true and no stored entry, getBoolean returns false;
                    // after setAllowed(id, true) it returns true.
                    Consent(it, prefs.getBoolean(it.id, !it.optIn))
                })
            } catch (e: IOException) {
                // Network, HTTP and unauthenticated errors all leave null, the same as data that
                // has not been loaded yet.
                null
            } catch (e: HttpException) {
                null
            } catch (e: UnauthenticatedResponseException) {
                null
            }
        }
    }
}
