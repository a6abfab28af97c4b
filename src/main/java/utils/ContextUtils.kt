package utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.lang.ref.WeakReference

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
}
