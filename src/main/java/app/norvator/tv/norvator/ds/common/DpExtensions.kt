package app.norvator.tv.norvator.ds.common

import android.content.res.Resources

/** A length in pixels given in density-independent pixels (CSS pixels of a page in a web view). */
fun Int.toDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()
