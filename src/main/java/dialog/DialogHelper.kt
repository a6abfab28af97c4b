package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.obteria.kplus.R

object DialogHelper {
    /** A message dialog that runs the action when it is confirmed; it can't be cancelled. */
    fun showDialog(activity: Activity, action: Runnable) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.tv_player_session_ended)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> action.run() }
            .show()
    }

    /** A message (with a title when given) that runs [positiveListener] when it is confirmed; it can't be cancelled. */
    fun showMessageDialog(activity: Activity, message: String, title: String?, positiveListener: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> positiveListener() }
            .show()
    }
}
