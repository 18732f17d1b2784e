/*
 * Maps a paged news-detail API response, read by Gson through the @SerializedName keys, and
 * flattens it into an Android Parcel. The outer entity writes its five int fields, then a 0/1 flag
 * and, when 1, the nested DataNewDetail. DataNewDetail in turn writes its two strings, a 0/1 flag,
 * a count and each EpisodeDetail. Each Creator reads values back in exactly that order, so a field
 * added, removed or reordered in one writeToParcel must be mirrored in the matching
 * createFromParcel.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NewsDetailEntity(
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
    var dataNewsDetail: DataNewDetail?


) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }


    /**
     * Layout is responseCode, status, totalCount, limit, page, then the presence flag.
     * Creator.createFromParcel reads these by position, with no keys, so the two methods must stay
     * in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(responseCode)
        dest.writeInt(status)
        dest.writeInt(totalCount)
        dest.writeInt(limit)
        dest.writeInt(page)
        // The flag lets the reader tell null from a present object: a null dataNewsDetail yields
        // six ints in total, and the reader stops after the sixth.
        if (dataNewsDetail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dataNewsDetail!!.writeToParcel(dest, flags)
        }
    }

    /**
     * Holds the category fields plus the list stored under the JSON key episode. It has its own
     * Creator so the outer entity can nest it inside the same parcel.
     */
    data class DataNewDetail(
        @Expose
        @SerializedName("news_category_id")
        var newsCategoryId: String?,

        @Expose
        @SerializedName("news_category_name")
        var newsCategoryName: String?,

        @Expose
        @SerializedName("episode")
        var newsItems: List<EpisodeDetail>?

    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(newsCategoryId)
            dest.writeString(newsCategoryName)
            // Null and empty are kept apart: null writes just 0, an empty list writes 1 then size
            // 0, and a two-item list writes 1, 2, then two EpisodeDetail records.
            if (newsItems == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(newsItems!!.size)
                for (i in this.newsItems!!.indices) {
                    val newContent = (newsItems as MutableList<EpisodeDetail>?)!![i]
                    newContent.writeToParcel(dest, flags)
                }

            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<DataNewDetail> = Creator()
        }

        class Creator : Parcelable.Creator<DataNewDetail> {
            override fun createFromParcel(parcel: Parcel): DataNewDetail {
                val newsCategoryId: String? = parcel.readString()
                val newsCategoryName: String? = parcel.readString()
                var newsItems: MutableList<EpisodeDetail>? = null
                // Mirrors the flag written in writeToParcel; when it is 0, no size is read and
                // newsItems stays null.
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    newsItems = ArrayList(size)
                    for (i in 0 until size) {
                        newsItems.add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                    }
                }
                return DataNewDetail(newsCategoryId, newsCategoryName, newsItems)
            }

            override fun newArray(size: Int): Array<DataNewDetail?> {
                return arrayOfNulls(size)
            }
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsDetailEntity> = Creator()
    }

    class Creator : Parcelable.Creator<NewsDetailEntity> {
        override fun createFromParcel(parcel: Parcel): NewsDetailEntity {
            val responseCode: Int = parcel.readInt()
            val status: Int = parcel.readInt()
            val totalCount: Int = parcel.readInt()
            val limit: Int = parcel.readInt()
            val page: Int = parcel.readInt()

            // A 0 flag returns null without reading any more of the parcel. Any other value hands
            // the same parcel to DataNewDetail's Creator, which continues from the current
            // position.
            val dataNewsDetail: DataNewDetail? =
                if (parcel.readInt() == 0) null else DataNewDetail.CREATOR.createFromParcel(parcel)
            return NewsDetailEntity(
                responseCode,
                status,
                totalCount,
                limit,
                page,
                dataNewsDetail
            )
        }

        override fun newArray(size: Int): Array<NewsDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
