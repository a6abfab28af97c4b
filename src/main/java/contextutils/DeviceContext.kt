package contextutils

import android.content.Context
import util.ScreenUtils

/** The kind of device the app runs on, as the stats name it. */
fun Context.deviceContext(): String = if (ScreenUtils.isTablet(this)) "tablet" else "phone"
