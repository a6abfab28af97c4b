/*
 * record and events share the instance's lock, and events hands out a copy, so readers never see
 * their list change.
 */
package store

/**
 * Collects the app's usage events (screens seen, their details) in order, newest last, up to a
 * fixed number.
 */
class StatsProvider(private val limit: Int = 500) {

    data class Event(val name: String, val params: Map<String, String>, val time: Long)

    private val events = ArrayDeque<Event>()

    @Synchronized
    fun record(name: String, params: Map<String, String> = emptyMap()) {
        /**
         * With the default limit, the 501st record drops the oldest event before it adds itself,
         * so the size stays at 500.
         */
        if (events.size == limit) events.removeFirst()
        events.addLast(Event(name, params, System.currentTimeMillis()))
    }

    @Synchronized
    fun events(): List<Event> = events.toList()
}
