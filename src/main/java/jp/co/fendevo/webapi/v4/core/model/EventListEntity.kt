/*
 * Models a paged event-list API response that Gson fills from JSON and that can also travel
 * through Android Parcels. Writing puts the header fields first, then a list flag, a count and
 * each Event in turn. Each Event writes its strings and then its episode list the same way,
 * leaving each episode to EpisodeDetail. The Creator classes read back in exactly that sequence,
 * so writeToParcel and createFromParcel must always change together.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventListEntity(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,
    @Expose
    @SerializedName("status")
    var status: Int,
    @Expose
    @SerializedName("response_msg")
    var responseMsg: String?,
    @Expose
    @SerializedName("total_count")
    var totalCount: Int,
    @Expose
    @SerializedName("limit")
    var limit: Int,
    @Expose
    @SerializedName("page")
    var page: Int,
    @Expose
    @SerializedName("data")
    var list: List<Event>?
) : Parcelable {

    /**
     * One entry of the data array; its five strings are non-null types, which the !! reads in its
     * Creator rely on.
     */
    data class Event(
        @Expose
        @SerializedName("event_id")
        var eventId: String,
        @Expose
        @SerializedName("event_title")
        var eventTitle: String,
        @Expose
        @SerializedName("header")
        var header: String,
        @Expose
        @SerializedName("thumbnail_url")
        var thumbnailUrl: String,
        @Expose
        @SerializedName("banner_text")
        var bannerText: String,
        @Expose
        @SerializedName("list_episode")
        var episodes: List<EpisodeDetail>?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(eventId)
            dest.writeString(eventTitle)
            dest.writeString(header)
            dest.writeString(thumbnailUrl)
            dest.writeString(bannerText)

            // The leading 0 or 1 keeps null apart from an empty list: null writes only 0, while an
            // empty list writes 1 then a size of 0 and reads back as an empty ArrayList.
            if (null == episodes) {
                dest.writeInt(0) // no list
            } else {
                dest.writeInt(1) // have list
                dest.writeInt(episodes!!.size)
                episodes!!.forEach {
                    // Each episode writes its own fields inline, so EpisodeDetail.CREATOR must
                    // read them back in the same order.
                    it.writeToParcel(dest, flags)
                }
            }
        }

        class Creator : Parcelable.Creator<Event> {
            override fun createFromParcel(parcel: Parcel): Event {
                return Event(
                    eventId = parcel.readString()!!,
                    eventTitle = parcel.readString()!!,
                    header = parcel.readString()!!,
                    thumbnailUrl = parcel.readString()!!,
                    bannerText = parcel.readString()!!,
                    episodes = if (0 == parcel.readInt()) null // no list
                    else {
                        // The size is read only after a flag of 1, matching the order in
                        // writeToParcel.
                        val size = parcel.readInt()
                        val list = ArrayList<EpisodeDetail>(size)
                        for (i in 0 until size) {
                            EpisodeDetail.CREATOR.createFromParcel(parcel).apply {
                                list.add(this)
                            }
                        }
                        list
                    }
                )
            }

            override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Event> = Creator()
        }
    }

    override fun describeContents() = 0

    /**
     * This write order is what the outer Creator reads back; adding or moving one write shifts
     * every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(responseCode)
        dest.writeInt(status)
        // writeString accepts null and readString returns it, so responseMsg round-trips null
        // without a separate flag.
        dest.writeString(responseMsg)
        dest.writeInt(totalCount)
        dest.writeInt(limit)
        dest.writeInt(page)
        if (null == list) {
            dest.writeInt(0) // no list
        } else {
            dest.writeInt(1) // have list
            dest.writeInt(list!!.size)
            list!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<EventListEntity> {
        override fun createFromParcel(parcel: Parcel): EventListEntity {
            return EventListEntity(
                responseCode = parcel.readInt(),
                status = parcel.readInt(),
                responseMsg = parcel.readString(),
                totalCount = parcel.readInt(),
                limit = parcel.readInt(),
                page = parcel.readInt(),
                list = if (0 == parcel.readInt()) null // no list
                else {
                    val size = parcel.readInt()
                    val list = ArrayList<Event>(size)
                    for (i in 0 until size) {
                        // Each Event reads its own bytes, nested episodes included, which leaves
                        // the parcel at the start of the next Event.
                        Event.CREATOR.createFromParcel(parcel).apply {
                            list.add(this)
                        }
                    }
                    list
                }
            )
        }

        override fun newArray(size: Int): Array<EventListEntity?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventListEntity> = Creator()
    }
}
