/*
 * Holds one time-line y that the guide's rows share; it is 0 until set.
 */
package p5

import androidx.lifecycle.ViewModel

/** The guide screen's state its rows share: where its time line is (y on the screen). */
class GuideViewModel : ViewModel() {
    var timelineY = 0
}
