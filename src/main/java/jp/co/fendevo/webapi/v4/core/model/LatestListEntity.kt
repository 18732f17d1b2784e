/*
 * Models a paged list response whose data is a list of news categories, each holding an episode
 * list. Gson fills it from JSON, and the Parcelable code copies it between Android components.
 * writeToParcel and createFromParcel walk the same fixed layout: six header values, then a
 * presence flag, a count and each element. NewsDetail repeats that pattern for its episodes and
 * hands each one to EpisodeDetail's own writer and CREATOR. Reader and writer must stay in step,
 * because one mismatched read shifts every value after it.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LatestListEntity(
    @Expose @SerializedName("response_code")    var responseCode: Int,
    @Expose @SerializedName("status")    var status: Int,
    @Expose @SerializedName("response_msg")    var responseMsg: String?,
    @Expose @SerializedName("total_count")    var totalCount: Int,
    @Expose @SerializedName("limit")    var limit: Int,
    @Expose @SerializedName("page")    var page: Int,
    @Expose @SerializedName("data") var latestItems : List<NewsDetail>?

    ): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.responseCode)
        dest.writeInt(this.status)
        dest.writeString(this.responseMsg)
        dest.writeInt(this.totalCount)
        dest.writeInt(this.limit)
        dest.writeInt(this.page)

        // The leading flag tells a null list apart from an empty one: null writes only 0, while an
        // empty list writes 1 and then a size of 0.
        if (latestItems == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is needed because latestItems is a mutable property, so the compiler cannot
            // smart-cast it after the null check.
            dest.writeInt(latestItems!!.size)
            latestItems!!.forEach {
                // Each NewsDetail writes its fields inline, with no separator. The reader must
                // therefore call NewsDetail.CREATOR once per element, in the same order.
                it.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<LatestListEntity> {
        override fun createFromParcel(parcel: Parcel): LatestListEntity {

            val responseCode: Int = parcel.readInt()
            val status: Int = parcel.readInt()
            val responseMsg: String? = parcel.readString()
            val totalCount: Int = parcel.readInt()
            val limit: Int = parcel.readInt()
            val page: Int = parcel.readInt()
            var newsItems : MutableList<NewsDetail>? = null
            // Any nonzero flag means a count and that many elements follow; a zero leaves the list
            // null.
            if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                newsItems = ArrayList<NewsDetail>(size)
                // The comparison runs before the decrement, so a count of 3 runs the body with 3,
                // 2 and 1 and stops at 0.
                while (size-- > 0) {
                    newsItems.add(NewsDetail.CREATOR.createFromParcel(parcel))
                }
            }
            // Arguments are positional and must follow the constructor's declaration order.
            return LatestListEntity(responseCode, status, responseMsg, totalCount,limit,page,newsItems)
        }

        override fun newArray(size: Int): Array<LatestListEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each news category is parceled inline within the parent's element loop, so its layout is
     * part of the outer stream.
     */
    data class NewsDetail(
        @Expose @SerializedName("news_category_id")    var newsCategoryId: String?,
        @Expose @SerializedName("news_category_name")    var newsCategoryName: String?,
        @Expose @SerializedName("episode") var newsItems : List<EpisodeDetail>?

    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.newsCategoryId)
            dest.writeString(this.newsCategoryName)

            if (newsItems == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(newsItems!!.size)
                newsItems!!.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<NewsDetail> {
            override fun createFromParcel(parcel: Parcel): NewsDetail {

                val newsCategoryId: String? = parcel.readString()
                val newsCategoryName: String? = parcel.readString()
                var newsItems : MutableList<EpisodeDetail>? = null
                // Same flag, count and elements layout as the outer list: a null episode list
                // writes only 0 and reads back as null.
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    newsItems = ArrayList<EpisodeDetail>(size)
                    while (size-- > 0) {
                        newsItems.add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                    }
                }
                return NewsDetail(newsCategoryId, newsCategoryName, newsItems)
            }

            override fun newArray(size: Int): Array<NewsDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
