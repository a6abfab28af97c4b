package d5

import android.content.Context
import com.obteria.kplus.R

/** The room the inner controls keep free beside the side widgets (the bars' width and their gaps). */
fun Context.widthOfBarsAndGaps(): Int = resources.getDimensionPixelSize(R.dimen.playerBarsAndGaps)
