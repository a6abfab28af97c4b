package app.norvator.tv.norvator.model.parentalControl

import com.google.gson.annotations.SerializedName

/**
 * The TV API's answer about the parental PIN: how many seconds entries stay locked after too many
 * wrong ones (0 when not locked), and how many tries are left before that.
 */
data class PinLockout(
        @SerializedName("lockedSeconds")
        val lockedSeconds: Int = 0,
        @SerializedName("attemptsLeft")
        val attemptsLeft: Int? = null
)
