/*
 * Maps a paged notice-list API response, read by Gson through the @SerializedName keys, and makes
 * it and each Notice Parcelable. writeToParcel emits the header fields, then the list count and
 * each Notice in list order. The Creator rebuilds the header, allocates a list of that count and
 * fills it by calling Notice.CREATOR once per entry. Both sides rely on the same positional order,
 * so a change to one writeToParcel must be copied into the matching createFromParcel.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NoticeListEntity(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,

    @Expose
    @SerializedName("status")
    var status: Int,

    @Expose
    @SerializedName("message")
    var message: String?,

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
    var list: MutableList<Notice>

) : Parcelable {

    /**
     * One notice entry; among its strings, only linkUrl is declared nullable.
     */
    data class Notice(
        @Expose
        @SerializedName("info_id")
        var infoId: Int,

        @Expose
        @SerializedName("info_div")
        var infoDiv: Int,

        @Expose
        @SerializedName("posted_date")
        var postedDate: String,

        @Expose
        @SerializedName("link_url")
        var linkUrl: String?,

        @Expose
        @SerializedName("title")
        var title: String,

        @Expose
        @SerializedName("text")
        var text: String

    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }


        /**
         * Writes two ints and then four strings; Creator reads them back in this exact sequence.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(infoId)
            dest.writeInt(infoDiv)
            dest.writeString(postedDate)
            dest.writeString(linkUrl)
            dest.writeString(title)
            dest.writeString(text)

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Notice> = Creator()
        }

        class Creator : Parcelable.Creator<Notice> {
            override fun createFromParcel(parcel: Parcel): Notice {
                // Arguments are read in write order: infoId, infoDiv, postedDate, linkUrl, title,
                // text. The !! on the three non-nullable strings makes a null read from the parcel
                // throw instead of building a Notice.
                return Notice(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!

                )
            }

            override fun newArray(size: Int): Array<Notice?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Unlike DataNewDetail's list, list is non-null here, so no presence flag is written and the
     * count alone comes before the entries.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(responseCode)
        dest.writeInt(status)
        dest.writeString(message)
        dest.writeString(responseMsg)
        dest.writeInt(totalCount)
        dest.writeInt(limit)
        dest.writeInt(page)
        dest.writeInt(list.size)
        for (i in list.indices) {
            list[i].writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticeListEntity> = Creator()
    }

    class Creator : Parcelable.Creator<NoticeListEntity> {
        /**
         * The header is read as int, int, string, string, int, int, int, matching writeToParcel,
         * before the list count.
         */
        override fun createFromParcel(parcel: Parcel): NoticeListEntity {
            val responseCode: Int = parcel.readInt()
            val status: Int = parcel.readInt()
            val message: String? = parcel.readString()
            val responseMsg: String? = parcel.readString()
            val totalCount: Int = parcel.readInt()
            val limit: Int = parcel.readInt()
            val page: Int = parcel.readInt()
            val size: Int = parcel.readInt()
            // The count sizes the ArrayList up front. With a count of 0 the loop never runs and an
            // empty list is returned; with a count of 3, the parcel must hold exactly three Notice
            // records next.
            val list: MutableList<Notice> = ArrayList(size)
            for (i in 0 until size) {
                list.add(Notice.CREATOR.createFromParcel(parcel))
            }
            return NoticeListEntity(
                responseCode,
                status,
                message,
                responseMsg,
                totalCount,
                limit,
                page,
                list
            )
        }

        override fun newArray(size: Int): Array<NoticeListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
