@file:JvmName("ReloginExempt")

package util

import android.app.Activity
import app.norvator.tv.norvator.login.LoginActivity
import ui.NoReloginScreen

/**
 * Screens that never receive the re-login redirect: those that opt out, and the login itself.
 */
fun Activity.isReloginExempt(): Boolean = this is NoReloginScreen || this is LoginActivity
