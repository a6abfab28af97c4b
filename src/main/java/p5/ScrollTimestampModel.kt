package p5

/** What the guide's channel rows tell each other about the time they show. */
sealed class ScrollTimestampModel(val timestamp: Long) {
    /** Every row goes to this time. */
    class ScrollToTimestamp(timestamp: Long) : ScrollTimestampModel(timestamp)

    /** The user scrolled the row of that channel to this time. */
    class ChannelScrolled(timestamp: Long, val channelNumber: Int) : ScrollTimestampModel(timestamp)

    /** The scrolled row is at its first and/or last programme. */
    class ScrollBoundary(timestamp: Long, val isFirst: Boolean, val isLast: Boolean) : ScrollTimestampModel(timestamp)
}
