/*
 * Models an article-detail API response that Gson fills from JSON by key name and that Android can
 * move between components as a Parcel. The outer entity holds counters, an optional related-news
 * block and a list of articles, and each article carries its own related posts. Each writeToParcel
 * writes its fields in a fixed order, and the matching CREATOR.createFromParcel reads them back in
 * exactly that order. Nested objects delegate to their own writer and reader. Nullable nested
 * objects and nullable Ints get a 0/1 marker int first, and lists get their size first.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ArticleDetailEntity(
    @SerializedName("response_code")
    @Expose
    var responseCode: Int,
    @SerializedName("status")
    @Expose
    var status: Int,
    @SerializedName("total_count")
    @Expose
    var totalCount: Int,
    @SerializedName("page")
    @Expose
    var page: Int,
    @SerializedName("content_data")
    @Expose
    var contentData: ArticleRelated?,
    @SerializedName("data")
    @Expose
    var list: List<ArticleDetail>
) : Parcelable {

    /**
     * The order here is a contract with createFromParcel below: four ints, the contentData marker
     * and body, then the article count and articles. Reordering either side shifts every later
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeInt(totalCount)
        parcel.writeInt(page)
        // A null contentData writes a single 0; a present one writes 1 followed by
        // ArticleRelated's own fields.
        if (contentData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // contentData is a var, so the compiler cannot smart-cast it after the check; the
            // branch already ensures it is non-null.
            contentData?.writeToParcel(parcel, flags)
        }
        // The count tells the reader how many ArticleDetail records follow, e.g. 2 articles writes
        // 2 and then both records. An empty list writes only 0.
        parcel.writeInt(list.size)
        list.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it to Java as the static CREATOR field that Android
     * looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ArticleDetailEntity> {
        override fun createFromParcel(parcel: Parcel): ArticleDetailEntity {
            val responseCode = parcel.readInt()
            val status = parcel.readInt()
            val totalCount = parcel.readInt()
            val page = parcel.readInt()
            // The marker is read first: 0 gives null, and any other value means an ArticleRelated
            // record follows.
            val contentData = if (parcel.readInt() == 0) {
                null
            } else {
                ArticleRelated.CREATOR.createFromParcel(parcel)
            }
            val size = parcel.readInt()
            // The loop runs size times and consumes one full ArticleDetail each time, so with size
            // 0 the result is an empty list.
            val list1 = ArrayList<ArticleDetail>(size).apply {
                for (i in 0 until size) {
                    this.add(ArticleDetail.CREATOR.createFromParcel(parcel))
                }
            }
            return ArticleDetailEntity(
                responseCode,
                status,
                totalCount,
                page,
                contentData,
                list1
            )
        }

        override fun newArray(size: Int): Array<ArticleDetailEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * One article. date, body and the three broadcast fields may be absent; every other field must
     * be present.
     */
    data class ArticleDetail(
        @SerializedName("label1")
        @Expose
        var label1: String,
        @SerializedName("label2")
        @Expose
        var label2: String,
        @SerializedName("date")
        @Expose
        var date: String?,
        @SerializedName("tags")
        @Expose
        var tags: List<String>,
        @SerializedName("body")
        @Expose
        var body: String?,
        @SerializedName("smallimg")
        @Expose
        var smallimg: String,
        @SerializedName("relationposts")
        @Expose
        var relationposts: List<Relationpost>,
        @SerializedName("text")
        @Expose
        var text: String,
        @SerializedName("url")
        @Expose
        var url: String,
        @SerializedName("largeimg")
        @Expose
        var largeimg: String,
        @SerializedName("category")
        @Expose
        var category: String,
        @SerializedName("title")
        @Expose
        var title: String,
        @SerializedName("broadcast_date")
        @Expose
        var broadcastDate: String?,
        @SerializedName("broadcast_week")
        @Expose
        var broadcastWeek: String?,
        @SerializedName("broadcast_time")
        @Expose
        var broadcastTime: String?,
        @SerializedName("id")
        @Expose
        var id: String
    ) : Parcelable {

        /**
         * writeString accepts null, so the nullable String fields need no marker, unlike the
         * nullable Ints in RelatedData.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(label1)
            parcel.writeString(label2)
            parcel.writeString(date)
            // writeStringList writes a count and then each string; createStringArrayList in the
            // reader consumes the same layout.
            parcel.writeStringList(tags)
            parcel.writeString(body)
            parcel.writeString(smallimg)
            // The related posts sit between smallimg and text, so the reader must take exactly
            // this many records before it reads text.
            parcel.writeInt(relationposts.size)
            relationposts.forEach {
                it.writeToParcel(parcel, flags)
            }
            parcel.writeString(text)
            parcel.writeString(url)
            parcel.writeString(largeimg)
            parcel.writeString(category)
            parcel.writeString(title)
            parcel.writeString(broadcastDate)
            parcel.writeString(broadcastWeek)
            parcel.writeString(broadcastTime)
            parcel.writeString(id)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ArticleDetail> {
            override fun createFromParcel(parcel: Parcel): ArticleDetail {
                // Every !! here matches a non-null property. A null at that position would throw
                // instead of building the object.
                val label1 = parcel.readString()!!
                val label2 = parcel.readString()!!
                val date = parcel.readString()
                val tags = parcel.createStringArrayList()!!
                val body = parcel.readString()
                val smallimg = parcel.readString()!!
                val size = parcel.readInt()
                // This mirrors the writer's count-then-records layout for related posts, the same
                // as the outer article list.
                val relationposts = ArrayList<Relationpost>(size).apply {
                    for (i in 0 until size) {
                        this.add(Relationpost.CREATOR.createFromParcel(parcel))
                    }
                }
                val text = parcel.readString()!!
                val url = parcel.readString()!!
                val largeimg = parcel.readString()!!
                val category = parcel.readString()!!
                val title = parcel.readString()!!
                val broadcastDate = parcel.readString()
                val broadcastWeek = parcel.readString()
                val broadcastTime = parcel.readString()
                val id = parcel.readString()!!
                return ArticleDetail(
                    label1,
                    label2,
                    date,
                    tags,
                    body,
                    smallimg,
                    relationposts,
                    text,
                    url,
                    largeimg,
                    category,
                    title,
                    broadcastDate,
                    broadcastWeek,
                    broadcastTime,
                    id
                )
            }

            override fun newArray(size: Int): Array<ArticleDetail?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A related post is just a url and title pair, both required.
         */
        data class Relationpost(
            @SerializedName("url")
            @Expose
            var url: String,
            @SerializedName("title")
            @Expose
            var title: String
        ) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(url)
                parcel.writeString(title)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Relationpost> {
                /**
                 * Kotlin evaluates the arguments left to right, so url is read before title,
                 * matching the write order.
                 */
                override fun createFromParcel(parcel: Parcel): Relationpost {
                    return Relationpost(
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<Relationpost?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Wraps the "related" JSON array; it is parcelled as a count followed by each RelatedData.
     */
    data class ArticleRelated(
        @SerializedName("related")
        @Expose
        var related: List<RelatedData>
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(related.size)
            related.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * One related-news entry. Only id is required; the two news ids and both strings may be
         * null.
         */
        data class RelatedData(
            @SerializedName("id")
            @Expose
            var id: Int,
            @SerializedName("news_linkjshid")
            @Expose
            var newsLinkjshid: Int?,
            @SerializedName("news_id")
            @Expose
            var newsId: Int?,
            @SerializedName("news_title")
            @Expose
            var newsTitle: String?,
            @SerializedName("news_url")
            @Expose
            var newsUrl: String?
        ) : Parcelable {

            /**
             * id is always written as a plain int. Each nullable Int gets a marker because
             * writeInt cannot carry null.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                if (newsLinkjshid == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // Example: newsLinkjshid = 5 and newsId = null write id, 1, 5, 0, followed by
                    // the two strings.
                    parcel.writeInt(newsLinkjshid!!)
                }

                if (newsId == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(newsId!!)
                }

                // Nullable strings go straight to writeString, which records null itself.
                parcel.writeString(newsTitle)
                parcel.writeString(newsUrl)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<RelatedData> {
                override fun createFromParcel(parcel: Parcel): RelatedData {
                    // The named arguments are evaluated in the order written, which matches the
                    // writer: id, marker and value, marker and value, then the two strings.
                    return RelatedData(
                        id = parcel.readInt(),
                        newsLinkjshid = if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readInt()
                        },
                        newsId = if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readInt()
                        },
                        newsTitle = parcel.readString(),
                        newsUrl = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<RelatedData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<ArticleRelated> {
            /**
             * Reads the count and then that many RelatedData records, giving an empty list when
             * the count is 0.
             */
            override fun createFromParcel(parcel: Parcel): ArticleRelated {
                val size = parcel.readInt()
                val related = ArrayList<RelatedData>(size).apply {
                    for (i in 0 until size) {
                        this.add(RelatedData.CREATOR.createFromParcel(parcel))
                    }
                }
                return ArticleRelated(related)
            }

            /**
             * Parcel uses this for typed arrays; the slots start null and are filled by the
             * caller.
             */
            override fun newArray(size: Int): Array<ArticleRelated?> {
                return arrayOfNulls(size)
            }
        }
    }
}
