/*
 * Models a paged event detail response. Gson fills it by serialized name, and it travels as a
 * Parcelable. Alongside the same header fields and optional episode list, it holds a required
 * ContentData block for the event itself. The parcel layout is the header ints and string, then
 * ContentData's own fields, then the list marker, the size and the items. The parcel constructor
 * and writeToParcel must keep that sequence in step. The nested ContentData writes and reads its
 * four strings and an int in one shared order.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventDetailEntity(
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
    @SerializedName("content_data")
    var contentData: ContentData,
    @Expose
    @SerializedName("data")
    var episodes: List<EpisodeDetail>?

) : Parcelable {

    /**
     * contentData is non-null and always written in full, so it is read directly with no presence
     * marker. It sits between page and the list marker.
     */
    constructor(parcel: Parcel) : this(
        responseCode = parcel.readInt(),
        status = parcel.readInt(),
        responseMsg = parcel.readString(),
        totalCount = parcel.readInt(),
        limit = parcel.readInt(),
        page = parcel.readInt(),
        contentData = ContentData.CREATOR.createFromParcel(parcel),
        // A leading 0 marks a null list; otherwise the size follows, then each item
        episodes = parcel.readInt().let { notNull ->
            if (notNull == 0) null else parcel.readInt().let { size ->
                ArrayList<EpisodeDetail>(size).also { list ->
                    repeat(size) { list.add(EpisodeDetail.CREATOR.createFromParcel(parcel)) }
                }
            }
        }
    )

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        // Written after page and before the list marker, because the reader expects ContentData at
        // exactly this point.
        contentData.writeToParcel(parcel, flags)
        // A local copy lets the null check below narrow the type, since the var property cannot be
        // smart-cast.
        val episodes = this.episodes
        // Three episodes encode as 1, then 3, then three EpisodeDetail payloads. A null list
        // encodes as a single 0, and the reader then skips the size and items.
        if (episodes == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(episodes.size)
            for (detail in episodes) {
                detail.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * All four strings are nullable, so the parcel constructor reads them without assertions. The
     * follow flag is kept as a plain int.
     */
    data class ContentData(
        @Expose
        @SerializedName("event_id")
        var eventId: String?,
        @Expose
        @SerializedName("header")
        var header: String?,
        @Expose
        @SerializedName("thumbnail_url")
        var thumbnailUrl: String?,
        @Expose
        @SerializedName("banner_text")
        var bannerText: String?,
        @Expose
        @SerializedName("follow_flg")
        var follow: Int
    ) : Parcelable {

        /**
         * Reads four strings and then the int, in the same order writeToParcel writes them.
         * Swapping any two strings would silently exchange their values.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(eventId)
            parcel.writeString(header)
            parcel.writeString(thumbnailUrl)
            parcel.writeString(bannerText)
            parcel.writeInt(follow)
        }

        companion object CREATOR : Parcelable.Creator<ContentData> {
            override fun createFromParcel(parcel: Parcel): ContentData {
                return ContentData(parcel)
            }

            override fun newArray(size: Int): Array<ContentData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The platform looks this up to recreate an EventDetailEntity from a parcel. newArray gives an
     * array of nulls sized as requested.
     */
    companion object CREATOR : Parcelable.Creator<EventDetailEntity> {
        override fun createFromParcel(parcel: Parcel): EventDetailEntity {
            return EventDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<EventDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
