/*
 * Small Activity and FragmentManager helpers for returning a result, resizing for the keyboard and
 * finding the top fragment.
 */
package common

import android.app.Activity
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The result is set before finish so that the caller receives RESULT_OK.
 */
fun Activity.finishWithOk() {
    setResult(Activity.RESULT_OK)
    finish()
}

/** On-screen messages stay above the soft keyboard. */
fun Activity.setUpOsd() {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}

/**
 * Returns the most recently added fragment, or null when there is none.
 */
fun FragmentManager.topFragment(): Fragment? = fragments.lastOrNull()
