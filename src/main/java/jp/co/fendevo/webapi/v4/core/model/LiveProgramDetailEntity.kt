/*
 * Models a live-program detail response that Gson fills from JSON by the SerializedName keys, and
 * that Android can flatten into a Parcel to pass between components. The outer entity holds status
 * and paging values plus three optional parts: a ContentData, a list of BannerData and a
 * LiveEpisode. Each nested type is Parcelable in its own right. The outer writeToParcel hands each
 * part to that part's writer, and the Parcel constructor rebuilds each part through its CREATOR.
 * Because a Parcel is read back by position, every reader must consume values in exactly the order
 * its writer produced them.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Top-level response: every scalar field is written directly, and each nullable nested part is
 * written behind a presence marker.
 */
data class LiveProgramDetailEntity(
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
    @SerializedName("status")
    var status: Int,

    @Expose
    @SerializedName("error_code")
    var errorCode: String?,

    @Expose
    @SerializedName("available")
    var available: Boolean,

    @Expose
    @SerializedName("content_data")
    var contentData: ContentData?,

    @Expose
    @SerializedName("banner_data")
    var bannerData: List<BannerData>?,

    @Expose
    @SerializedName("data")
    var liveEpisode: LiveEpisode?


) : Parcelable {
    /**
     * Reads fields positionally in the same order as writeToParcel. Kotlin evaluates arguments
     * left to right, so each presence marker is read before its payload. For example, if
     * contentData was null, only a 0 was written, so the reader gets 0, returns null and consumes
     * nothing more for that part.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else ContentData.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else ArrayList<BannerData>().apply {
            // The range is built once, so the count is read before the loop and each pass reads
            // one banner. A written size of 2 yields two createFromParcel calls. The rebuilt list
            // is always an ArrayList.
            for (i in 0 until parcel.readInt()) {
                add(BannerData.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() == 0) null else LiveEpisode.CREATOR.createFromParcel(parcel)
    )

    /**
     * Adding, removing or reordering a write here shifts every later value, unless the Parcel
     * constructor is changed to match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        // Parcel strings carry null, so the nullable messages need no marker. readString gives
        // null back.
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        parcel.writeInt(status)
        parcel.writeString(errorCode)
        // The Boolean travels as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if (available) 1 else 0)

        // A 0 or 1 presence marker comes before the nested object, so the reader knows whether to
        // call ContentData's creator.
        if (contentData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The !! is needed because a mutable class property cannot be smart-cast after the
            // null check.
            contentData!!.writeToParcel(parcel, flags)
        }

        if(bannerData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size is written before the elements, matching the count read at the top of the
            // reader's loop.
            parcel.writeInt(bannerData!!.size)
            for (banner in bannerData!!) {
                banner.writeToParcel(parcel, flags)
            }
        }

        if(liveEpisode == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            liveEpisode!!.writeToParcel(parcel, flags)
        }

    }

    /**
     * Returns 0 because none of these fields carries special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android's Parcelable
         * lookup expects to find it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveProgramDetailEntity> {
            override fun createFromParcel(parcel: Parcel): LiveProgramDetailEntity {
                return LiveProgramDetailEntity(parcel)
            }

            // Returns an array of nulls of the requested size, for the framework to fill.
            override fun newArray(size: Int): Array<LiveProgramDetailEntity?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Both strings are non-null types, so the Parcel reader asserts each value with !! and throws
     * if a null string is read.
     */
    data class ContentData(
        @Expose
        @SerializedName("nms_premium_title")
        var nmsPremiumTitle: String,

        @Expose
        @SerializedName("nms_premium_url")
        var nmsPremiumImageUrl: String

    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(nmsPremiumTitle)
            parcel.writeString(nmsPremiumImageUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the outer class a static CREATOR field that points at
         * this object. The outer entity uses it as ContentData.CREATOR.
         */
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
     * A banner entry. Only its program id is optional.
     */
    data class BannerData(
        @Expose
        @SerializedName("banner_url")
        var bannerUrl: String,

        @Expose
        @SerializedName("live_regular_program_id")
        var liveRegularProgramId: Int?,

        @Expose
        @SerializedName("redirect_type")
        var redirectType: String,

        @Expose
        @SerializedName("redirect_id")
        var redirectId: String
    ) : Parcelable {
        /**
         * The nullable Int is read as a marker and then, only when the marker is non-zero, a
         * value. The three strings are asserted non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(bannerUrl)
            // Example: an id of 42 writes 1 then 42, and a null id writes just 0. The reader
            // mirrors this in the constructor.
            if (liveRegularProgramId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(liveRegularProgramId!!)
            }
            parcel.writeString(redirectType)
            parcel.writeString(redirectId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BannerData> {
            override fun createFromParcel(parcel: Parcel): BannerData {
                return BannerData(parcel)
            }

            override fun newArray(size: Int): Array<BannerData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The episode record. It mixes required strings, nullable strings, plain ints and two optional
     * ints, and the Parcel layout follows the constructor's parameter order one for one.
     */
    data class LiveEpisode(
        @Expose
        @SerializedName("live_episode_id")
        var liveEpisodeId: Int,

        @Expose
        @SerializedName("live_episode_name")
        var liveEpisodeName: String,

        @Expose
        @SerializedName("live_episode_name_kana")
        var liveEpisodeNameKana: String,

        @Expose
        @SerializedName("live_date")
        var liveDate: String,

        @Expose
        @SerializedName("live_week")
        var liveWeek: String,

        @Expose
        @SerializedName("live_time")
        var liveTime: String?,

        @Expose
        @SerializedName("live_start_date_time")
        var liveStartTime: String?,

        @Expose
        @SerializedName("live_end_date_time")
        var liveEndTime: String?,

        @Expose
        @SerializedName("live_text")
        var liveText: String,

        @Expose
        @SerializedName("thumbnail_url")
        var thumbnailUrl: String,

        @Expose
        @SerializedName("thumbnail_url_large")
        var thumbnailUrlLarge: String,

        @Expose
        @SerializedName("live_status")
        var liveStatus: Int,

        @Expose
        @SerializedName("dvr")
        var dvr: Int,

        @Expose
        @SerializedName("webpage_url")
        var webpageUrl: String?,

        @Expose
        @SerializedName("live_program_id")
        var liveProgramId: Int?,

        @Expose
        @SerializedName("live_regular_program_id")
        var liveRegularProgramId: Int?,

        @Expose
        @SerializedName("live_program_code")
        var liveProgramCode: String?,

        @Expose
        @SerializedName("live_program_name")
        var liveProgramName: String?,

        @Expose
        @SerializedName("live_program_name_kana")
        var liveProgramNameKana: String?,

        @Expose
        @SerializedName("liveprogram_name_short")
        var liveprogramNameShort: String?,

        @Expose
        @SerializedName("logo_url_main")
        var logoUrlMain: String?,

        @Expose
        @SerializedName("logo_url_detail")
        var logoUrlDetail: String?,

        @Expose
        @SerializedName("paid_flag")
        var paidFlag: String,

        @Expose
        @SerializedName("force_start_time")
        var forceStartTime: String,

        @Expose
        @SerializedName("force_end_time")
        var forceEndTime: String,

        @Expose
        @SerializedName("bff_live_stream_flg")
        var bffLiveStreamFlg: Int,

        @Expose
        @SerializedName("enable_chat")
        var enableChat: Int,

        @Expose
        @SerializedName("movie_url")
        var movieUrl: String?

    ) : Parcelable {
        // Non-null String parameters are read with !!, and nullable ones are taken as returned.
        // The two optional program ids each take a marker int plus, when present, a value int, so
        // their written width varies.
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()
        )

        // This write order is the exact sequence the Parcel constructor above consumes. A field
        // added to the class must be added at the same position in both.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(liveEpisodeId)
            parcel.writeString(liveEpisodeName)
            parcel.writeString(liveEpisodeNameKana)
            parcel.writeString(liveDate)
            parcel.writeString(liveWeek)
            parcel.writeString(liveTime)
            parcel.writeString(liveStartTime)
            parcel.writeString(liveEndTime)
            parcel.writeString(liveText)
            parcel.writeString(thumbnailUrl)
            parcel.writeString(thumbnailUrlLarge)
            parcel.writeInt(liveStatus)
            parcel.writeInt(dvr)
            parcel.writeString(webpageUrl)
            // Example: liveProgramId 7 writes 1 then 7, and null writes only 0, so
            // liveRegularProgramId's marker follows directly.
            if (liveProgramId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(liveProgramId!!)
            }
            if (liveRegularProgramId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(liveRegularProgramId!!)
            }
            parcel.writeString(liveProgramCode)
            parcel.writeString(liveProgramName)
            parcel.writeString(liveProgramNameKana)
            parcel.writeString(liveprogramNameShort)
            parcel.writeString(logoUrlMain)
            parcel.writeString(logoUrlDetail)
            // The three flag and time strings here are non-null types, and the reader asserts them
            // with !!.
            parcel.writeString(paidFlag)
            parcel.writeString(forceStartTime)
            parcel.writeString(forceEndTime)
            // The last two flags are plain ints, and the nullable movieUrl string closes the
            // record.
            parcel.writeInt(bffLiveStreamFlg)
            parcel.writeInt(enableChat)
            parcel.writeString(movieUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Creates episodes for the outer entity's reader once it has seen a non-zero presence
        // marker.
        companion object CREATOR : Parcelable.Creator<LiveEpisode> {
            override fun createFromParcel(parcel: Parcel): LiveEpisode {
                return LiveEpisode(parcel)
            }

            override fun newArray(size: Int): Array<LiveEpisode?> {
                return arrayOfNulls(size)
            }
        }

    }



}
