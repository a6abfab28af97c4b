/*
 * Sends a pairing code or user and password as a LoginRequest on a single shared background
 * thread. The result is posted back to the main thread. On success the token is stored, the app is
 * told and the activity finishes with RESULT_OK. A rejected call (HTTP or IO error) shows the
 * activity's error.
 */
package login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.norvator.tv.norvator.ExApplication
import data.LoginRequest
import data.TvApiRepository
import data.TvApiSession
import java.io.IOException
import java.util.concurrent.Executors
import retrofit2.HttpException

/**
 * Logs in at the TV API off the main thread: the answered token becomes the session, the app is
 * told ([ExApplication.onLoggedIn]) and the screen closes with RESULT_OK; refused credentials show
 * the screen's error.
 */
class LoginBasePresenter(
    private val activity: LoginBaseActivity,
    private val tvApi: TvApiRepository,
    private val session: TvApiSession
) {
    /**
     * Results are posted through this handler so the activity is only touched on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    fun submitPin(pin: String) = run(LoginRequest(pairingCode = pin))

    fun login(username: String, password: String) = run(LoginRequest(username = username, password = password))

    private fun run(request: LoginRequest) {
        // The executor has only one thread, so logins run one after another in the order
        // submitted.
        worker.execute {
            val token = try {
                tvApi.login(request)
            } catch (e: HttpException) {
                null
            } catch (e: IOException) {
                null
            }
            main.post { if (token == null) activity.showError() else onLoggedIn(token) }
        }
    }

    private fun onLoggedIn(token: String) {
        // The token is stored before the app is told, so onLoggedIn already sees the new session;
        // RESULT_OK is set before finish so the caller receives it.
        session.token = token
        ExApplication.onLoggedIn()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    private companion object {
        /**
         * One daemon thread, shared by all presenters, that doesn't keep the process alive.
         */
        val worker = Executors.newSingleThreadExecutor { Thread(it, "login").apply { isDaemon = true } }
    }
}
