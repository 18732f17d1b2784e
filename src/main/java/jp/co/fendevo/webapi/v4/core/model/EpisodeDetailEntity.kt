/*
 * Holds one episode-detail API response, with JSON keys mapped to properties through Gson
 * annotations, and lets Android carry it between components as a Parcelable. Writing and reading
 * use one fixed field order: the response's scalar fields first, then the nested ContentData
 * written in place, then an optional EpisodeDetail behind an int flag. The creator rebuilds the
 * object by reading that same sequence back.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EpisodeDetailEntity(
    @SerializedName("response_code")
    @Expose
    var responseCode: Int,
    @SerializedName("status")
    @Expose
    var status: Int,
    @SerializedName("available")
    @Expose
    var available: Boolean,
    @SerializedName("response_msg")
    @Expose
    var responseMsg: String?,
    @SerializedName("error_code")
    @Expose
    var errorCode: String?,
    @SerializedName("total_count")
    @Expose
    var totalCount: Int,
    @SerializedName("limit")
    @Expose
    var limit: Int,
    @SerializedName("page")
    @Expose
    var page: Int,
    @SerializedName("content_data")
    @Expose
    var contentData: ContentData,
    @SerializedName("data")
    @Expose
    var episodes: EpisodeDetail?
) : Parcelable {
    /**
     * Nested premium-content block. It is parcelled in place inside its parent rather than as a
     * separate parcelable, so its two strings sit directly after the parent's page field.
     */
    data class ContentData(
        @SerializedName("nms_premium_title")
        @Expose
        var nmsPremiumTitle: String,
        @SerializedName("nms_premium_url")
        @Expose
        var nmsPremiumImageUrl: String
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(nmsPremiumTitle)
            parcel.writeString(nmsPremiumImageUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ContentData> {
            override fun createFromParcel(parcel: Parcel): ContentData {
                // Reads title then image URL, matching the write order; the !! asserts make
                // reading throw if either string was written as null.
                return ContentData(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ContentData?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        // Boolean goes in as 1 or 0; the reader treats any non-zero int as true.
        parcel.writeInt(if (available) 1 else 0)
        parcel.writeString(responseMsg)
        parcel.writeString(errorCode)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        // Called directly, with no class marker written, so the reader must call
        // ContentData.createFromParcel at this exact position.
        contentData.writeToParcel(parcel, flags)
        // Presence flag precedes the optional episode detail
        val episodes = this.episodes
        if (episodes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            episodes.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeDetailEntity> {
        override fun createFromParcel(parcel: Parcel): EpisodeDetailEntity {
            // Arguments are read in constructor order, which must equal the write order field for
            // field; inserting a write without the matching read shifts every later value.
            return EpisodeDetailEntity(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                ContentData.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else EpisodeDetail.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<EpisodeDetailEntity?> {
            return arrayOfNulls(size)
        }
    }

}
