package activities

import android.app.Activity

/** True when there is no activity, or it is finishing or already destroyed: nothing may be shown on it. */
fun Activity?.isFinishingOrDestroyed(): Boolean = this == null || isFinishing || isDestroyed
