/*
 * Describes one TV channel: Gson fills the annotated fields from JSON keys such as "stationid" and
 * "visible", while the remaining fields carry no annotation. copy gives a field-by-field
 * duplicate, and equals and hashCode define identity over the scalar fields. writeToParcel and the
 * Parcel constructor move the channel between Android components. The parcel format is positional,
 * so both methods must list the fields in the same order and with the same types.
 */
package app.norvator.tv.norvator.model.channel

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.program.Program

import com.google.gson.annotations.SerializedName

class Channel() : Parcelable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("number")
    var number: Int = -1

    @SerializedName("title")
    var title: String = ""

    @SerializedName("genres")
    var genres:Int = -1

    @SerializedName("url")
    var url: String = ""

    var watchers: Int = -1

    /**
     * Excluded from equals and hashCode, although toString prints it and parcels carry it.
     */
    var programs: List<Program> = mutableListOf()

    @SerializedName("stationid")
    var langStationId: Long = 0L

    @SerializedName("flags")
    var flags:Long = 0

    var canUserPlayIt:Boolean = false

    var subscribeLive:Long = 0L

    var subscribeReplay:Long = 0L

    var npvrOffer:Long = 0L

    var isReplayOnCommunityLevel: Boolean = false

    var isNpvrOnCommunityLevel: Boolean = false

    var isRestartOnCommunityLevel: Boolean = false

    var availablePickMix:Boolean = false

    var subscribeRestart: Long = 0L

    var hasStream: Boolean = false

    var isMobileDataAllowedInOffer: Boolean = false

    var hideReplayInTvGuide: Boolean = false

    /**
     * Parcelled last and copied by copy, yet equals and hashCode ignore it.
     */
    @SerializedName("visible")
    var isVisible: Boolean = false

    /**
     * Copies every field; the copy shares the programs list.
     */
    fun copy(): Channel {
        val result = Channel()
        result.id = this.id
        result.number = this.number
        result.langStationId = this.langStationId
        result.title = this.title
        result.genres = this.genres
        result.flags = this.flags
        result.canUserPlayIt = this.canUserPlayIt
        result.subscribeLive = this.subscribeLive
        result.subscribeReplay = this.subscribeReplay
        result.npvrOffer = this.npvrOffer
        result.url = this.url
        result.watchers = this.watchers
        result.isReplayOnCommunityLevel = this.isReplayOnCommunityLevel
        result.isNpvrOnCommunityLevel = this.isNpvrOnCommunityLevel
        result.isRestartOnCommunityLevel = this.isRestartOnCommunityLevel
        result.availablePickMix = this.availablePickMix
        result.subscribeRestart = this.subscribeRestart
        result.hasStream = this.hasStream
        result.isMobileDataAllowedInOffer = this.isMobileDataAllowedInOffer
        result.hideReplayInTvGuide = this.hideReplayInTvGuide
        result.isVisible = this.isVisible
        result.programs = this.programs
        return result
    }

    /**
     * Compares every field except programs and isVisible, so two channels that differ only in
     * their program lists or visibility count as equal. Using javaClass rather than an is check
     * means a subclass instance never equals a plain Channel.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Channel
        if (id != other.id) return false
        if (number != other.number) return false
        if (langStationId != other.langStationId) return false
        if (title != other.title) return false
        if (genres != other.genres) return false
        if (flags != other.flags) return false
        if (url != other.url) return false
        if (canUserPlayIt != other.canUserPlayIt) return false
        if (subscribeLive != other.subscribeLive) return false
        if (subscribeReplay != other.subscribeReplay) return false
        if (npvrOffer != other.npvrOffer) return false
        if (watchers != other.watchers) return false
        if (isReplayOnCommunityLevel != other.isReplayOnCommunityLevel) return false
        if (isNpvrOnCommunityLevel != other.isNpvrOnCommunityLevel) return false
        if (isRestartOnCommunityLevel != other.isRestartOnCommunityLevel) return false
        if (availablePickMix != other.availablePickMix) return false
        if (subscribeRestart != other.subscribeRestart) return false
        if (hasStream != other.hasStream) return false
        if (isMobileDataAllowedInOffer != other.isMobileDataAllowedInOffer) return false
        if (hideReplayInTvGuide != other.hideReplayInTvGuide) return false
        return true
    }

    /**
     * Folds the same twenty fields that equals compares, using the usual multiply-by-31 scheme, so
     * equal channels always hash alike. Adding a field to one of the two methods without the other
     * breaks that rule for hash-based collections.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + langStationId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + genres.hashCode()
        result = 31 * result + flags.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + canUserPlayIt.hashCode()
        result = 31 * result + subscribeLive.hashCode()
        result = 31 * result + subscribeReplay.hashCode()
        result = 31 * result + npvrOffer.hashCode()
        // An Int's hash is its own value, so watchers is added as is; the default of -1 adds -1.
        result = 31 * result + watchers
        result = 31 * result + isReplayOnCommunityLevel.hashCode()
        result = 31 * result + isNpvrOnCommunityLevel.hashCode()
        result = 31 * result + isRestartOnCommunityLevel.hashCode()
        result = 31 * result + availablePickMix.hashCode()
        result = 31 * result + subscribeRestart.hashCode()
        result = 31 * result + hasStream.hashCode()
        result = 31 * result + isMobileDataAllowedInOffer.hashCode()
        result = 31 * result + hideReplayInTvGuide.hashCode()
        return result
    }

    /**
     * Prints programs even though equals ignores them, so two equal channels can print
     * differently.
     */
    override fun toString() = "Channel { id=$id, langStationId=$langStationId, title=$title, programs=${programs} }"

    /**
     * The companion object is itself the Parcelable creator; Kotlin exposes a companion named
     * CREATOR as a static CREATOR field, which is where Android looks for it.
     */
    companion object CREATOR : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel): Channel {
            return Channel(parcel)
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back; each boolean goes
     * out as one byte, 1 for true and 0 for false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(number)
        parcel.writeLong(langStationId)
        parcel.writeString(title)
        parcel.writeInt(genres)
        // The flags parameter shadows the property, so this. is needed to write the channel's own
        // flags rather than the parcel write flags.
        parcel.writeLong(this.flags)
        parcel.writeByte(if (canUserPlayIt) 1 else 0)
        parcel.writeLong(subscribeLive)
        parcel.writeLong(subscribeReplay)
        parcel.writeLong(npvrOffer)
        parcel.writeString(url)
        parcel.writeInt(watchers)
        parcel.writeByte(if (isReplayOnCommunityLevel) 1 else 0)
        parcel.writeByte(if (isNpvrOnCommunityLevel) 1 else 0)
        parcel.writeByte(if (isRestartOnCommunityLevel) 1 else 0)
        parcel.writeByte(if (availablePickMix) 1 else 0)
        parcel.writeLong(subscribeRestart)
        // Programs sit between subscribeRestart and hasStream, not at the end, and the reader
        // expects them at exactly this position.
        parcel.writeList(programs)
        parcel.writeByte(if (hasStream) 1 else 0)
        parcel.writeByte(if (isMobileDataAllowedInOffer) 1 else 0)
        parcel.writeByte(if (hideReplayInTvGuide) 1 else 0)
        parcel.writeByte(if (isVisible) 1 else 0)
    }

    /**
     * Runs the no-argument constructor first so every field has its default, then overwrites the
     * fields in writeToParcel's order. A null string becomes empty, and any nonzero byte reads as
     * true.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        number = parcel.readInt()
        langStationId = parcel.readLong()
        title = parcel.readString() ?: ""
        genres = parcel.readInt()
        flags = parcel.readLong()
        canUserPlayIt = parcel.readByte().toInt() != 0
        subscribeLive = parcel.readLong()
        subscribeReplay = parcel.readLong()
        npvrOffer = parcel.readLong()
        url = parcel.readString() ?: ""
        watchers = parcel.readInt()
        isReplayOnCommunityLevel = parcel.readByte().toInt() != 0
        isNpvrOnCommunityLevel = parcel.readByte().toInt() != 0
        isRestartOnCommunityLevel = parcel.readByte().toInt() != 0
        availablePickMix = parcel.readByte().toInt() != 0
        subscribeRestart = parcel.readLong()
        // readList appends into the existing list. This works because programs still holds the
        // mutable empty list set by the default initializer at this point.
        parcel.readList(programs, Program::class.java.classLoader)
        hasStream = parcel.readByte().toInt() != 0
        isMobileDataAllowedInOffer = parcel.readByte().toInt() != 0
        hideReplayInTvGuide = parcel.readByte().toInt() != 0
        isVisible = parcel.readByte().toInt() != 0
    }
}
