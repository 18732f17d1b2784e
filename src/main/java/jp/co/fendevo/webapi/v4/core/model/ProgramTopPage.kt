/*
 * Models a paged episode-list response that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel and Creator.createFromParcel must handle fields in
 * exactly the same order: the five scalar fields, then a presence flag for the list, then its
 * count, then each EpisodeDetail. Adding or reordering a property means changing both methods
 * together. CREATOR is the entry point Android uses to rebuild instances.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProgramTopPage(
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
    @SerializedName("limit")
    var limit: Int,
    @Expose
    @SerializedName("page")
    var page: Int,
    @Expose
    @SerializedName("data")
    var listEpisode: List<EpisodeDetail>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        // A null list is written as the flag 0 with no count, and a non-null list as 1 followed by
        // its size. This keeps null apart from empty: an empty list is written as 1, 0 and read
        // back as an empty ArrayList.
        if (listEpisode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(listEpisode!!.size)
            for (episode in listEpisode!!) {
                episode.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProgramTopPage> {
        override fun createFromParcel(parcel: Parcel): ProgramTopPage {
            val responseCode = parcel.readInt()
            val status = parcel.readInt()
            val responseMsg = parcel.readString()
            val limit = parcel.readInt()
            val page = parcel.readInt()
            val listEpisode: ArrayList<EpisodeDetail>?
            if (parcel.readInt() == 0) {
                listEpisode = null
            } else {
                val count: Int = parcel.readInt()
                listEpisode = ArrayList(count)
                for (i in 0 until count) {
                    listEpisode.add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                }
            }
            return ProgramTopPage(
                responseCode,
                status,
                responseMsg,
                limit,
                page,
                listEpisode
            )
        }

        override fun newArray(size: Int): Array<ProgramTopPage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramTopPage> = Creator()
    }
}
