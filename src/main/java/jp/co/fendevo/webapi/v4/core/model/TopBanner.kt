/*
 * Holds a paged banner-list response whose JSON keys are mapped by Gson's @SerializedName, and
 * lets it travel through an Android Parcel. TopBanner writes five Int header fields, then the
 * banner count, then each Banner's own fields, all into the same Parcel. Its Creator reads them
 * back in exactly that order, delegating each banner to Banner.CREATOR. Any field added or
 * reordered in one writeToParcel must be mirrored in the matching createFromParcel, or every later
 * value is read from the wrong place.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TopBanner(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,
    @Expose
    @SerializedName("status")
    var status: Int,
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
    var list: List<Banner>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(responseCode)
            writeInt(status)
            writeInt(totalCount)
            writeInt(limit)
            writeInt(page)
            // The count prefix tells the reader how many banner records follow; for example, two
            // banners write 2 and then two records, and an empty list writes only 0.
            list.let {
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(this, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopBanner> = Creator()
    }

    class Creator : Parcelable.Creator<TopBanner> {
        override fun createFromParcel(source: Parcel): TopBanner = with(source) {
            val _responseCode = readInt()
            val _status = readInt()
            val _totalCount = readInt()
            val _limit = readInt()
            val _page = readInt()
            val _size = readInt()
            // Reads exactly _size banner records in sequence; a size of 0 yields an empty list.
            val _list = (0 until _size).map {
                Banner.CREATOR.createFromParcel(source)
            }
            TopBanner(_responseCode, _status, _totalCount, _limit, _page, _list)
        }

        override fun newArray(size: Int): Array<TopBanner?> = arrayOfNulls(size)
    }

    data class Banner(
        @Expose
        @SerializedName("position")
        var position: Int,

        @Expose
        @SerializedName("spom_url")
        var bannerUrl: String,

        @Expose
        @SerializedName("spom_image")
        var bannerImage: String,

        @Expose
        @SerializedName("spom_content")
        var bannerContent: String,

        @Expose
        @SerializedName("display_flag")
        var displayFlag: String
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes position first and then the four strings, the same order that Creator passes them
         * to the constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(position)
                writeString(bannerUrl)
                writeString(bannerImage)
                writeString(bannerContent)
                writeString(displayFlag)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Banner> = Creator()
        }

        class Creator : Parcelable.Creator<Banner> {
            override fun createFromParcel(source: Parcel): Banner = with(source) {
                // The non-null assertions make a null string read from the parcel fail with a
                // NullPointerException instead of building a Banner.
                Banner(
                    readInt(),
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!
                )
            }

            override fun newArray(size: Int): Array<Banner?> = arrayOfNulls(size)
        }
    }
}
