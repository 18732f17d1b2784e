/*
 * Holds one page of episode items, which Gson fills from JSON through the SerializedName keys, and
 * copies it into an Android Parcel and back. writeToParcel writes the six scalar fields and then
 * the list. The Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order, so both sides must change together.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Original Program Model
 */
data class OriginalProgramEntity constructor(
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
    var listItems: List<EpisodeDetail>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else {
            val count = parcel.readInt()
            val data = ArrayList<EpisodeDetail>(count)
            for (i in 0 until count) {
                data.add(EpisodeDetail.CREATOR.createFromParcel(parcel))
            }
            data
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(responseCode)
            writeInt(status)
            writeString(responseMsg)
            writeInt(totalCount)
            writeInt(limit)
            writeInt(page)

            // An empty list still writes 1 then 0, and it comes back as an empty list, not null.
            if (listItems == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(listItems!!.size)
                listItems!!.iterator().forEach {
                    it.writeToParcel(this, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR field to rebuild instances and arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<OriginalProgramEntity> {
        override fun createFromParcel(parcel: Parcel): OriginalProgramEntity {
            return OriginalProgramEntity(parcel)
        }

        override fun newArray(size: Int): Array<OriginalProgramEntity?> {
            return arrayOfNulls(size)
        }
    }

}
