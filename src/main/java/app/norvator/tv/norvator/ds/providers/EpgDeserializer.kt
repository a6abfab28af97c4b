/*
 * Reads an EPG top-level JSON array by position. Slot 0 is a header of three numbers, slot 1 the
 * playable-channel bit words and slot 2 the channel list. Slots 3 to 6 are lists of bit-word lists
 * for offers, community levels, pick-and-mix and mobile data. Channels are parsed and given their
 * per-feature flags by list position. Excluded or PIN-blocked channels are then dropped, and the
 * rest are sorted by number.
 */
package app.norvator.tv.norvator.ds.providers

import config.FlavorConstants
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.channel.Epg
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * FlavorConstants is used only for the PIN decision in isAllowed.
 */
class EpgDeserializer(private val flavorConstants: FlavorConstants) : JsonDeserializer<Epg> {

    /**
     * A plain Gson with no adapters, so channels and flag lists are bound by reflection.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Epg? {
        // A null element gives a null Epg, and a non-array element makes asJsonArray throw.
        return json?.asJsonArray?.run {
            Epg(getFirstEpgData(), getSecondEpgData(), getThirdEpgData(), parseChannels())
        }
    }

    /**
     * Flags are applied before filtering and sorting, so each channel's bit position is its index
     * in the raw server list. Filtering first would shift the indices and hand channels the wrong
     * bits.
     */
    private fun JsonArray.parseChannels(): List<Channel> =
        gson.fromJson<List<Channel>>(toJsonString(), channelListType).apply {
            applyChannelFlags(this)
        }.filter {
            it.isAllowed()
        }.sortedBy { it.number }

    private fun JsonArray.applyChannelFlags(channels: List<Channel>) {
        val replayOffers = getReplayOffers()
        val npvrOffers = getNpvrOffers()
        val restartOffers = getRestartOffers()
        val mobileDataOffers = getMobileDataOffers()
        val replayLevels = getReplayCommunityLevel()
        val npvrLevels = getNpvrCommunityLevel()
        val restartLevels = getRestartCommunityLevel()
        val pickAndMixOffers = getPickAndMixOffers()
        val playableChannels = getPlayableChannelsFlags()
        val liveOffers = getLiveOffers()

        // Example: index 37 gives master 1, bit 5 and mask 0x20, so it is bit 5 of word 1.
        channels.forEachIndexed { index, channel ->
            // every flag entry holds the bits of 32 channels
            val master = index shr 5
            val bit = index and 0x1F
            val mask = 1L shl bit

            // Infix `and` binds tighter than `>`, so this tests the channel's bit. A visible
            // channel counts as streamable even without that bit.
            val hasStream = playableChannels[master] and mask > 0L || channel.isVisible
            val subscribeLive = liveOffers.getFlagValue(index, bit)
            val canUserPlayIt = hasStream && subscribeLive != 0L

            channel.apply {
                this.canUserPlayIt = canUserPlayIt
                this.subscribeLive = subscribeLive
                this.hasStream = hasStream
                // These Long fields keep the masked word, so a set bit 5 is stored as 32 and not
                // 1. Only zero versus non-zero carries meaning.
                subscribeReplay = replayOffers.getFlagValue(index, bit)
                npvrOffer = npvrOffers.getFlagValue(index, bit)
                subscribeRestart = restartOffers.getFlagValue(index, bit)
                isMobileDataAllowedInOffer = mobileDataOffers.getFlagValue(index, bit) > 0L
                isReplayOnCommunityLevel = replayLevels.getFlagValue(index, bit) > 0L
                isNpvrOnCommunityLevel = npvrLevels.getFlagValue(index, bit) > 0L
                isRestartOnCommunityLevel = restartLevels.getFlagValue(index, bit) > 0L
                availablePickMix = pickAndMixOffers.getFlagValue(index, bit) > 0L
            }
        }
    }

    /**
     * Besides the two excluded bits, a channel that UChannel judges PIN-protected is kept only
     * when the flavor allows PINs.
     */
    private fun Channel.isAllowed(): Boolean {
        // channels with flag bit 0x80 or 0x10 set are left out
        return (flags.toInt() and 0x80) == 0 &&
                (flags.toInt() and 0x10) == 0 &&
                (!UChannel.isPinProtected(flags) || flavorConstants.isPinAllowed())
    }

    // Slot 0 is the header (version, timestamp, days of EPG), slot 2 the channel list.
    private fun JsonArray.getFirstEpgData(): Long = get(0).asJsonArray.get(0).asLong

    /**
     * A header with fewer than three entries makes get throw.
     */
    private fun JsonArray.getSecondEpgData(): Long = get(0).asJsonArray.get(1).asLong

    private fun JsonArray.getThirdEpgData(): Int = get(0).asJsonArray.get(2).asInt

    /**
     * The channel slot is serialized back to text and reparsed with channelListType.
     */
    private fun JsonArray.toJsonString(): String = get(2).toString()

    /**
     * This is set when the object is constructed, before any deserialize call can reach
     * parseChannels.
     */
    private val channelListType = object : TypeToken<List<Channel>>() {}.type

    /** The flag word holding the channel's bit (32 channels a word), masked to that bit; 0 when absent. */
    private fun List<Long>?.getFlagValue(index: Int, bit: Int): Long =
        (this?.getOrNull(index shr 5) ?: 0L) and (1L shl bit)

    /**
     * Slot 4 holds community-level words: index 1 replay, 2 nPVR, 3 restart. Index 0 is not read
     * here.
     */
    private fun JsonArray.getCommunityFlags(): List<List<Long>> = getLongLists(4)

    private fun JsonArray.getLiveOffers(): List<Long>? = getOffersFlags().getOrNull(0)

    private fun JsonArray.getMobileDataOfferFlags(): List<List<Long>> = getLongLists(6)

    private fun JsonArray.getMobileDataOffers(): List<Long>? = getMobileDataOfferFlags().getOrNull(0)

    private fun JsonArray.getNpvrCommunityLevel(): List<Long>? = getCommunityFlags().getOrNull(2)

    private fun JsonArray.getNpvrOffers(): List<Long>? = getOffersFlags().getOrNull(2)

    /**
     * Slot 3 holds offers: index 0 live, 1 replay, 2 nPVR, 3 restart. A missing entry gives null,
     * which getFlagValue reads as 0.
     */
    private fun JsonArray.getOffersFlags(): List<List<Long>> = getLongLists(3)

    private fun JsonArray.getPickAndMixOfferFlags(): List<List<Long>> = getLongLists(5)

    private fun JsonArray.getPickAndMixOffers(): List<Long>? = getPickAndMixOfferFlags().getOrNull(0)

    /**
     * This is a single word list, not a list of lists, and it is the only flag list that is
     * non-nullable.
     */
    private fun JsonArray.getPlayableChannelsFlags(): List<Long> = getLongList(1)

    private fun JsonArray.getReplayCommunityLevel(): List<Long>? = getCommunityFlags().getOrNull(1)

    private fun JsonArray.getReplayOffers(): List<Long>? = getOffersFlags().getOrNull(1)

    private fun JsonArray.getRestartCommunityLevel(): List<Long>? = getCommunityFlags().getOrNull(3)

    private fun JsonArray.getRestartOffers(): List<Long>? = getOffersFlags().getOrNull(3)

    /**
     * Gson returns null for a JSON null slot, which becomes an empty list here. An index past the
     * array's end makes get throw.
     */
    private fun JsonArray.getLongList(index: Int): List<Long> =
        gson.fromJson<List<Long>>(get(index), object : TypeToken<List<Long>>() {}.type) ?: emptyList()

    /**
     * Each getter calls this separately, so a slot is parsed again for every feature read from it.
     */
    private fun JsonArray.getLongLists(index: Int): List<List<Long>> =
        gson.fromJson<List<List<Long>>>(get(index), object : TypeToken<List<List<Long>>>() {}.type) ?: emptyList()
}
