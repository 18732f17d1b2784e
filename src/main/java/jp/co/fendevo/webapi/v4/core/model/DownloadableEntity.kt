/*
 * Models a paged JSON list of episode download flags that Gson fills from the serialized names,
 * and lets that list travel through an Android Parcel. writeToParcel writes the five header
 * fields, then the list size, then each Data's two ints. The outer CREATOR reads them back in that
 * same order and hands each element to Data.CREATOR. The read and write sequences must stay
 * aligned field for field, or every later value is read shifted.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DownloadableEntity(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,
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
    var list: List<Data>
) : Parcelable {
    data class Data(
        @Expose
        @SerializedName("episode_id")
        var episodeId: Int,
        @Expose
        @SerializedName("download_flag")
        var downloadFlag: Int
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DownloadableEntity.Data> {
                // Reads episodeId then downloadFlag, mirroring the write order in writeToParcel
                // below.
                override fun createFromParcel(parcel: Parcel) = Data(parcel.readInt(), parcel.readInt())
                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(episodeId)
            dest.writeInt(downloadFlag)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DownloadableEntity> {
            // Arguments follow constructor order, which matches writeToParcel; a two-item list
            // reads five header values, the count 2, then four ints.
            override fun createFromParcel(parcel: Parcel) = DownloadableEntity(
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                MutableList(parcel.readInt()) { Data.CREATOR.createFromParcel(parcel) }
            )

            override fun newArray(size: Int): Array<DownloadableEntity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(responseCode)
        dest.writeString(responseMsg)
        dest.writeInt(totalCount)
        dest.writeInt(limit)
        dest.writeInt(page)
        // The count tells CREATOR how many Data records follow in the parcel.
        dest.writeInt(list.size)
        list.forEach { it.writeToParcel(dest, flags) }
    }
}
