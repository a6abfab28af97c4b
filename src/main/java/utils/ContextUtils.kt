/*
 * Answers device and session questions from a Context. Both availability checks come down to one
 * Google Play services query. The profile id is read from a newly built TV API session. The
 * dialog's text comes from the application's translator.
 */
package utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.lang.ref.WeakReference

/**
 * Holds no state: each call queries Play services again or builds a new session object, so no
 * result is cached. The progress dialog cannot be cancelled, so the back key won't close it, and
 * whoever shows it must dismiss it.
 */
object ContextUtils {
    /** Whether Google Play services, which hold the phone-number hint picker, are usable on this device. */
    fun isCredentialsApiAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /** Whether casting can be used: the cast framework needs Google Play services. */
    fun isCastAvailable(context: Context): Boolean = isCredentialsApiAvailable(context)

    /** The profile (member) signed in on the TV API, whose bookmarks the screens show. */
    fun getProfileId(context: Context): String? = data.TvApiSession(context).memberId

    /** The screen for something that outlives it (a view model's message handler) without keeping it. */
    fun of(context: Context): WeakReference<Context> = WeakReference(context)

    /** Shows a "loading" dialog on the screen until it is dismissed or the screen pauses. */
    fun createProgressDialog(activity: android.app.Activity): androidx.appcompat.app.AlertDialog? =
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setMessage(app.norvator.tv.norvator.ExApplication.component.translator().translate("sg.ui.loading"))
            .setCancelable(false).show()
}
