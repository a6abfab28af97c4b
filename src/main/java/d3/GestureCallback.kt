package d3

/** What the viewer's gestures on the player do. */
interface GestureCallback {
    fun seekBackward(fromGesture: Boolean)
    fun seekForward(fromGesture: Boolean)
    fun showControls(show: Boolean, keepShown: Boolean)
}
