/*
 * Maps a JSON response listing special features, with paging fields and optional episode lists per
 * feature, and lets the result travel between Android components as a Parcelable. Gson fills the
 * fields by their SerializedName keys. Each class's writeToParcel and its CREATOR must handle
 * fields in the same order, because a Parcel is read back sequentially with no field names.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Top-level response: status fields, paging values and the "data" array mapped to specials.
 */
data class SpecialTopEntity(

        //code
        @SerializedName("response_code")
        @Expose
        var responseCode: Int,

        @SerializedName("status")
        @Expose
        var status: Int,

        //msg
        @SerializedName("response_msg")
        @Expose
        var responseMsg: String?,
        //totalCount
        @SerializedName("total_count")
        @Expose
        var totalCount: Int,
        //limit
        @SerializedName("limit")
        @Expose
        var limit: Int,
        //page
        @SerializedName("page")
        @Expose
        var page: Int,

        @SerializedName("data")
        @Expose
        var specials: MutableList<Special>
) : Parcelable {
    /**
     * One entry of the "data" array; episodes comes from "list_episode" and may be null.
     */
    data class Special(
            @SerializedName("special_id")
            @Expose
            var specialId: Int,

            @SerializedName("special_title")
            @Expose
            var specialTitle: String,

            @SerializedName("thumbnail_url")
            @Expose
            var thumbnailUrl: String,

            @SerializedName("header")
            @Expose
            var header: String,

            @SerializedName("color")
            @Expose
            var color: String,

            @SerializedName("special_mode")
            @Expose
            var specialMode: String,
            @SerializedName("key_name")
            @Expose
            var keyName: String,
            @SerializedName("corner_id")
            @Expose
            var cornerId: Int,
            @SerializedName("program_id")
            @Expose
            var programId: Int,
            @SerializedName("special_contents_count")
            @Expose
            var specialContentsCount: Int,
            @SerializedName("list_episode")
            @Expose
            var episodes: MutableList<EpisodeDetail>?
    ): Parcelable{
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Special> {
                // Reads values in exactly the order writeToParcel writes them: one Int, six
                // Strings, three Ints, then the episode block.
                override fun createFromParcel(parcel: Parcel): Special {
                    return Special(
                            parcel.readInt(),
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            if (parcel.readInt() == 0) null else {
                                // Reached only when the presence flag is nonzero; the next Int is
                                // the episode count, followed by that many EpisodeDetail records.
                                val episodes = mutableListOf<EpisodeDetail>()
                                repeat(parcel.readInt()) {
                                    // Each EpisodeDetail is read by its own CREATOR from the
                                    // shared parcel position, so its record must match what
                                    // EpisodeDetail.writeToParcel emits.
                                    episodes.add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                                }
                                episodes
                            }
                    )
                }

                // Supplies typed arrays for Parcel's array helpers; the slots start as null.
                override fun newArray(size: Int): Array<Special?> = arrayOfNulls(size)
            }
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(specialId)
            parcel.writeString(specialTitle)
            parcel.writeString(thumbnailUrl)
            parcel.writeString(header)
            parcel.writeString(color)
            parcel.writeString(specialMode)
            parcel.writeString(keyName)
            parcel.writeInt(cornerId)
            parcel.writeInt(programId)
            parcel.writeInt(specialContentsCount)
            // A presence flag keeps null apart from empty: null writes only 0, an empty list
            // writes 1 then 0, and two episodes write 1, 2 and then two records.
            if (episodes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(episodes!!.size)
                episodes!!.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpecialTopEntity> {
            // Reads in the order writeToParcel writes: three Ints, the nullable message, three
            // Ints, then the count-prefixed Special records.
            override fun createFromParcel(parcel: Parcel): SpecialTopEntity {
                return SpecialTopEntity(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        listOf<Special>().toMutableList().apply {
                            // The leading Int is the number of Special records that follow; a
                            // count of 0 gives an empty list.
                            repeat(parcel.readInt()) {
                                add(Special.CREATOR.createFromParcel(parcel))
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<SpecialTopEntity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes no presence flag for specials, because that list is non-null and is always written as
     * a count followed by its records.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        parcel.writeInt(specials.size)
        specials.forEach {
            // Each Special appends its own fields and episode block directly after the previous
            // record.
            it.writeToParcel(parcel, flags)
        }
    }
}
