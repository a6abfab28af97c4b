/*
 * Wraps a mutable channel list with deep copying: copy builds a new wrapper, while copyValues
 * refills this list, and both copy each Channel.
 */
package app.norvator.tv.norvator.ds.models.channel

import app.norvator.tv.norvator.model.Copyable
import app.norvator.tv.norvator.model.channel.Channel

class CloneableChannelsList(

    var channels: MutableList<Channel>

) : Copyable<CloneableChannelsList> {

    constructor() : this(mutableListOf())

    override fun copy(): CloneableChannelsList {
        val clone = CloneableChannelsList()
        clone.channels = channels.map { it.copy() }.toMutableList()
        return clone
    }

    override fun copyValues(original: CloneableChannelsList) {
        // Refills the existing list object in place, so anyone holding this same list sees the new
        // contents.
        channels.clear()
        channels.addAll(original.channels.map { it.copy() }.toMutableList())
    }

}
