/*
 * Launches the app's own members screen by the action given as input and turns the result into a
 * PickMemberResult. The member id comes back as the "memberId" extra; a missing intent or extra
 * gives a null id.
 */
package member

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/** The member that the members screen picked; none when it closed without one. */
data class PickMemberResult(val memberId: String?)

/**
 * Opens the app's members screen for the given action (e.g. "ACTION_CHOOSE_MEMBER_FORCED"), which
 * its manifest entry takes; the picked member comes back as the extra "memberId".
 */
class PickMemberContract : ActivityResultContract<String, PickMemberResult>() {
    override fun createIntent(context: Context, input: String): Intent =
        Intent(input).setPackage(context.packageName)

    override fun parseResult(resultCode: Int, intent: Intent?): PickMemberResult =
        PickMemberResult(intent?.getStringExtra("memberId"))
}
