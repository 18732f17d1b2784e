/*
 * Holds one page of an episode list as parsed by Gson from JSON. The keys are the @SerializedName
 * values, and the program's metadata is nested in Program. Both classes also implement Parcelable
 * so they can be passed between Android components. Each private Parcel constructor reads values
 * in exactly the order its writeToParcel writes them, so any field added, removed or reordered
 * must change in both places.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EpisodeListEntity(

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
    @SerializedName("content_data")
    var program: Program,

    @Expose
    @SerializedName("data")
    var episodes: List<EpisodeDetail>?,

    @Expose
    @SerializedName("sortAvailable")
    var sortAvailable: Boolean?
) : Parcelable {

    /**
     * Program is read inline from the same parcel through its CREATOR, with no presence marker,
     * because writeToParcel always writes it and the property is non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        Program.CREATOR.createFromParcel(parcel),
        parcel.run {
            // A leading 0 means episodes was null. Otherwise a count follows, then that many
            // EpisodeDetail records. For example, the ints 1 and 2 followed by two records give a
            // two-item list, while 1 and 0 give an empty list rather than null.
            if (readInt() == 0) null else {
                arrayListOf<EpisodeDetail>().apply {
                    val length = readInt()
                    for (i in 0 until length)
                        add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.run { if (readInt() == 0) null else readInt() != 0 }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        program.writeToParcel(parcel, flags)
        // Mirrors the reader: 0 for null, else 1, the size, then each episode in list order. The
        // map call is used only to write each element, and its result is discarded.
        if (episodes == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(episodes?.size ?: 0)
            episodes?.map { it -> it.writeToParcel(parcel, flags) }
        }
        // sortAvailable takes two ints: 0 for null, else 1 followed by 1 for true or 0 for false.
        // The constructor turns any nonzero second int back into true.
        if (sortAvailable == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            if (sortAvailable == true) parcel.writeInt(1) else parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's parcel machinery looks up the creator through this companion, which is exposed as
     * the static CREATOR field. newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeListEntity> {
        override fun createFromParcel(parcel: Parcel): EpisodeListEntity {
            return EpisodeListEntity(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeListEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The program metadata from the response's content_data object. Its flags stay as raw ints,
     * exactly as sent.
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
        @SerializedName("banner_thumbnail_url")
        var bannerUrl: String?,

        @Expose
        @SerializedName("spom_url")
        var spomUrl: String?,

        @Expose
        @SerializedName("rich_template_flg")
        var richFlag: Int,

        @Expose
        @SerializedName("follow_flg")
        var follow: Int,

        @Expose
        @SerializedName("view_type")
        var viewType: Int,

        @Expose
        @SerializedName("event_flag")
        var eventFlag: Int

    ) : Parcelable {

        /**
         * Mirrors writeToParcel field for field. title and header are unwrapped with !! to fit
         * their non-null types.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(header)
            parcel.writeString(thumbnailUrl)
            parcel.writeString(bannerUrl)
            parcel.writeString(spomUrl)
            parcel.writeInt(richFlag)
            parcel.writeInt(follow)
            parcel.writeInt(viewType)
            parcel.writeInt(eventFlag)
        }

        override fun describeContents(): Int {
            return 0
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
}
