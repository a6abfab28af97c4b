package d5

import android.app.Activity
import android.content.Context

/** The activity as the context that messages are shown in. */
fun Activity.asContext(): Context = this
