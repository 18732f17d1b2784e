/*
 * Holds a paged episode list response. Gson fills it from JSON by the serialized name on each
 * field, and the Parcelable methods carry it between Android components. The parcel constructor
 * reads in exactly the order writeToParcel writes: five ints and one string in header order, then
 * the optional episode list. Each list item is written and read by EpisodeDetail's own parcel
 * methods. The nested Program type uses the same pattern for its four fields.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EpisodeListEventEntity(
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
    var episodes: List<EpisodeDetail>?

) : Parcelable {

    /**
     * This must match writeToParcel field for field. Any reordering shifts every later read onto
     * the wrong data.
     */
    constructor(parcel: Parcel) : this(
        responseCode = parcel.readInt(),
        status = parcel.readInt(),
        responseMsg = parcel.readString(),
        totalCount = parcel.readInt(),
        limit = parcel.readInt(),
        page = parcel.readInt(),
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
        // Copied into a local so the null check can smart-cast, which a var property does not
        // allow.
        val episodes = this.episodes
        // A list of two writes 1, then 2, then two item payloads. An empty list writes 1 and 0 and
        // reads back as an empty list, not null. A null list writes only 0.
        if (episodes == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(episodes.size)
            for (detail in episodes) {
                detail.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Title and header are non-null, so the parcel constructor asserts them with !! after reading.
     * The thumbnail may be null, and the follow flag is an int.
     */
    data class Program(
        @Expose
        @SerializedName("title")
        var title: String,
        @Expose
        @SerializedName("header")
        var header: String,
        @Expose
        @SerializedName("thumbnail_url")
        var thumbnailUrl: String?,
        @Expose
        @SerializedName("follow_flg")
        var follow: Int
    ): Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt()
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(header)
            parcel.writeString(thumbnailUrl)
            parcel.writeInt(follow)
        }

        companion object CREATOR : Parcelable.Creator<Program> {
            override fun createFromParcel(parcel: Parcel): Program {
                return Program(parcel)
            }

            override fun newArray(size: Int): Array<Program?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The platform looks this up to rebuild instances. newArray returns an array of nulls of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeListEventEntity> {
        override fun createFromParcel(parcel: Parcel): EpisodeListEventEntity {
            return EpisodeListEventEntity(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeListEventEntity?> {
            return arrayOfNulls(size)
        }
    }
}
