/*
 * Drives the members screen: showMembers first checks consent, then loads the member list on the
 * IO dispatcher and publishes it with the member limit. selectMember and saveMember write the
 * chosen member to the session and to selectedMember. Every TV API request goes through call,
 * which runs the request off the main thread and hands the result to a success block back on the
 * view model's scope. call turns failures into messageEvent (network or unauthenticated) or
 * localizedMessageEvent (HTTP status with the body's message). Edit mode and the add-member field
 * are LiveData flags that back presses read and clear, and the pending action is kept so the list
 * can be asked for again after the consent prompt.
 */
package members

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.response.MemberResponse
import core.ConsentManager
import core.GdprResult
import httpclient.HttpResponse
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import responses.ResponseBodyReader
import retrofit2.HttpException

/**
 * The members screen: the account's members (profiles) from the TV API, the one picked for the
 * session, the edit mode (action buttons), the inline add-member state, and a new or renamed member.
 * Before the list, the app's consents (GDPR) must all have a choice in force (ConsentManager), else
 * the screen asks for them. A failed call is a message (snackbar); a refused one (by status code) a localized message.
 */
class MembersViewModel : ViewModel() {

    /** A TV API refusal: its status code and message. */
    data class MessageEvent(val statusCode: Int, val message: String)

    /** Shows a refusal on the screen, if the screen is still there. */
    class MessageHandler {
        fun showMessage(context: WeakReference<Context>, statusCode: Int, message: String) {
            // The context is held weakly, so a destroyed screen is not kept alive; once it is gone
            // the message is dropped.
            val screen = context.get() ?: return
            // The translation key carries the status code, e.g. a 404 looks up sg.ui.error.404,
            // with the server's own message passed as the default.
            val text = ExApplication.component.translator().translateOrDefault("sg.ui.error.$statusCode", message)
            Toast.makeText(screen, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Both are getters, so the session and the API are fetched from the application's component on
     * every use instead of being held by the view model.
     */
    private val session get() = ExApplication.component.tvApiSession()
    private val tvApi get() = ExApplication.dependencies.tvApi()

    /**
     * Emits once per logout so the screen can send the user to sign in again; a PublishSubject
     * gives nothing to subscribers that join later.
     */
    val reloginRequest: PublishSubject<Unit> = PublishSubject.create()
    val messageEvent = MutableLiveData<String>()
    /**
     * With no replay, an event emitted while nothing collects is lost; the 8-slot buffer lets emit
     * return without waiting while collectors are slow.
     */
    val localizedMessageEvent = MutableSharedFlow<MessageEvent>(extraBufferCapacity = 8)
    val messageHandler = MessageHandler()

    val members = MutableLiveData<List<Member>>()
    /**
     * Set from each successful list response; stays 0 until the first one.
     */
    var maxMembers = 0
        private set
    val actionButtonsShown = MutableLiveData(false)
    val addMemberShown = MutableLiveData(false)
    /** The member picked for the session (the screen closes on it). */
    val selectedMember = MutableLiveData<Member?>()

    private val gdprRequests = MutableLiveData<Unit>()
    /**
     * The action given to the last showMembers, kept so setInitialConfig can repeat the same
     * request.
     */
    private var action: String? = null
    var lastGdprResult: GdprResult? = null
        private set

    /** Back in edit mode leaves it (true: back was used). */
    fun onActionMemberClick(): Boolean = actionButtonsShown.value == true

    fun showActionButtons(show: Boolean) {
        actionButtonsShown.value = show
    }

    /** Back with the add-member field open closes it (true: back was used). */
    fun onAddMemberClick(): Boolean {
        // Nothing to close, so the back press is left for the screen to handle.
        if (addMemberShown.value != true) return false
        addMemberShown.value = false
        return true
    }

    fun openAddMember() {
        addMemberShown.value = true
    }

    /** The session's member; none (null) until one is picked or created. */
    fun selectMember(member: Member?) {
        // The session always follows the argument, so null clears its member; selectedMember only
        // changes for a real member, so the screen is not told to close on null.
        session.setSelectedMemberId(member?.id)
        if (member != null) selectedMember.value = member
    }

    fun showMembers(action: String?) {
        this.action = action
        // Runs on the view model's scope, so the consent check and the list request stop when the
        // view model is cleared.
        viewModelScope.launch {
            // When a consent has no choice, the screen is asked for the prompt and the list is not
            // loaded; setInitialConfig starts again afterwards.
            if (consentMissing()) {
                gdprRequests.value = Unit
                return@launch
            }
            // On success the limit and the mapped list are published together; a failure goes to
            // the message streams and leaves the previous list in place.
            call({ tvApi.members() }) { list ->
                maxMembers = list.maxMembers
                members.value = list.members.map { it.toMember() }
            }
        }
    }

    fun observeGdprRequests(): LiveData<Unit> = gdprRequests

    /** Try again after the GDPR prompt (the consents may have been set since). */
    fun setInitialConfig() = showMembers(action)

    fun setGdprResult(result: GdprResult) {
        lastGdprResult = result
    }

    fun logout() {
        // The token is cleared before the relogin event, so whoever reacts to it already sees a
        // signed-out session.
        session.token = null
        reloginRequest.onNext(Unit)
    }

    /** Saves a new member (id null) or a new name, then picks it. */
    fun saveMember(id: String?, name: String, kids: Boolean) {
        viewModelScope.launch {
            // A failed save keeps the add-member field open, because the field is only closed on
            // success.
            call({ tvApi.saveMember(id, name, kids) }) { saved ->
                addMemberShown.value = false
                selectMember(saved.toMember())
            }
        }
    }

    private suspend fun consentMissing(): Boolean {
        // With consent turned off in settings nothing is checked and the list loads.
        if (!ExApplication.settings.isConsentEnabled()) return false
        // If the consent options can't be fetched (network, HTTP or authentication failure) the
        // check counts as passed and the list is loaded anyway.
        val asked = try {
            withContext(Dispatchers.IO) { tvApi.consent() }.options
        } catch (e: IOException) {
            return false
        } catch (e: HttpException) {
            return false
        } catch (e: UnauthenticatedResponseException) {
            return false
        }
        // Missing means some offered option id is absent from ConsentManager.granted; e.g. options
        // a and b with only a granted gives true, and an empty option list gives false.
        return asked.any { it.id !in ConsentManager.granted }
    }

    private suspend fun <T> call(request: () -> T, onSuccess: (T) -> Unit) {
        try {
            // The request runs on the IO dispatcher; onSuccess runs after withContext returns,
            // back on the view model scope's main dispatcher, so it may set LiveData values
            // directly.
            onSuccess(withContext(Dispatchers.IO) { request() })
        } catch (e: HttpException) {
            // The error body is read once into a string and paired with the status code, e.g. 403
            // and the body's message; emit suspends only while the buffer is full.
            localizedMessageEvent.emit(MessageEvent(e.code(), ResponseBodyReader.readMessage(HttpResponse(e.code(), e.response()?.errorBody()?.string()))))
        } catch (e: IOException) {
            // A network failure posts an empty message, so observers get the event without text.
            messageEvent.value = ""
        } catch (e: UnauthenticatedResponseException) {
            // The exception's message, or an empty one when it has none.
            messageEvent.value = e.message.orEmpty()
        }
    }

    /**
     * Copies the response fields in order and wraps the icon value in MemberIcon.
     */
    private fun MemberResponse.toMember() = Member(id, name, label, kids, MemberIcon(icon))
}
