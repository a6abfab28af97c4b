@file:JvmName("ReloginExempt")

package util

import android.app.Activity
import com.obteria.kplus.activity.ActivityLogin
import ui.NoReloginScreen

/**
 * Screens that never receive the re-login redirect: those that opt out, and the login itself.
 */
fun Activity.isReloginExempt(): Boolean = this is NoReloginScreen || ActivityLogin::class.java.isInstance(this)
