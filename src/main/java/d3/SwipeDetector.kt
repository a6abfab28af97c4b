package d3

/** The directions of a swipe over the player. */
class SwipeDetector {
    enum class Direction { LEFT, RIGHT, UP, DOWN }
}
