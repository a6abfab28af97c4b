package app.norvator.tv.norvator.tvapi.utils

import android.content.Intent
import android.net.Uri

/** Intents of the TV screens. */
object IntentUtils {
    /** The screen opened with the intent goes on to the deep link (the intent's data). */
    fun putDeepLinkAction(intent: Intent, action: Uri): Intent = intent.setData(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
