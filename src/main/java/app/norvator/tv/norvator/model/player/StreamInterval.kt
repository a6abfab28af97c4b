package app.norvator.tv.norvator.model.player

/** A stretch of the stream (ms) where fast-forward is restricted; a commercial break or another restriction. */
data class StreamInterval(val start: Long, val end: Long, val commercial: Boolean)
