/*
 * Watches the app lifecycle to reapply the saved language. A pause while the session handler
 * reports a valid session marks a check as pending. The next resume launches a coroutine on the
 * given dispatcher that reads the stored language code and applies it. If the language actually
 * changed, the session is invalidated. The resume then emits Unit on the shared flow.
 */
package app.norvator.tv.norvator.session

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import sessionhandling.SessionHandler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import invalidation.SessionInvalidator

import settings.SettingsManager

import language.LangHelper

class SetLangWatcher(private val settingsManager: SettingsManager,
                     private val langHelper: LangHelper,
                     private val sessionInvalidator: SessionInvalidator,
                     private val sessionHandler: SessionHandler,
                     private val coroutineScope: CoroutineScope,
                     private val event: MutableSharedFlow<Unit>,
                     private val dispatcher: CoroutineDispatcher) :
    LifecycleObserver {

    /**
     * Set only on pause with a valid session, and cleared once a language check completes.
     */
    private var checkSettingsForLang = false

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onMoveToBackground() {
        if (sessionHandler.isSessionValid()) {
            checkSettingsForLang = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onMoveToForeground() {
        // After returning from background, apply the language from the stored settings
        // and invalidate the session if it changed.
        coroutineScope.launch(dispatcher) {
            if (checkSettingsForLang) {
                // Null settings or a null code end the coroutine here, so the flag stays set and
                // the check runs again on the next resume. No event is emitted for this resume.
                val langCode = settingsManager.getSettings()?.langCode
                        ?: return@launch

                // A true result counts as a language change, and only then is the session
                // invalidated.
                if (langHelper.changeLanguage(langCode)) {
                    sessionInvalidator.invalidate()
                }

                checkSettingsForLang = false
            }

            event.emit(Unit)
        }
    }
}
