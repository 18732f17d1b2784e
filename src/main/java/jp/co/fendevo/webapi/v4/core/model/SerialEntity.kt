/*
 * Holds a paged API response (response code, status, message, total count, limit, page) and its
 * list of serial records, each carrying episodes and casters, with fields mapped from JSON names
 * by Gson and passed between Android components as a Parcel. At every level, the scalar fields are
 * written in declaration order, then each list as a count followed by that many elements, each
 * written by its own writeToParcel. The Parcel constructor reads everything back in that same
 * order through the element type's CREATOR. Reads and writes must stay in step, because changing
 * the order on one side shifts every later read.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SerialEntity(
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
    @SerializedName("data")
    var list: List<Serial>
) :
    Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes, and a null responseMsg comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        mutableListOf<Serial>().apply {
            // The count written just before the list decides how many Serial records are read. For
            // a count of 2, two Serial constructors consume the parcel in turn, each also reading
            // its nested lists; a count of 0 yields an empty list.
            repeat(parcel.readInt()) {
                add(Serial.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(responseCode)
            writeInt(status)
            writeString(responseMsg)
            writeInt(totalCount)
            writeInt(limit)
            writeInt(page)
            // Only the size marks where the list ends, so each element's read must consume exactly
            // what its write produced or all following fields are misread.
            writeInt(list.size)
            list.forEach { it.writeToParcel(dest, flags) }
        }
    }

    /**
     * Returning 0 declares that no file descriptors are held in the parceled data.
     */
    override fun describeContents(): Int {
        return 0
    }

    data class Serial(
        @Expose
        @SerializedName("serialize_id")
        var serializeId: Int,
        @Expose
        @SerializedName("serialize_title")
        var serializeTitle: String,
        @Expose
        @SerializedName("program_id")
        var programId: Int,
        @Expose
        @SerializedName("corner_id")
        var cornerId: Int,
        @Expose
        @SerializedName("list_episode")
        var listEpisode: List<EpisodeDetail>,
        @Expose
        @SerializedName("casters")
        var casters: List<Caster>
    ) : Parcelable {
        /**
         * The non-null assertion on readString throws if a null string was written at this
         * position.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            mutableListOf<EpisodeDetail>().apply {
                // Episodes are read before casters, matching the write order, and each list has
                // its own count prefix.
                repeat(parcel.readInt()) {
                    add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                }
            },
            mutableListOf<Caster>().apply {
                repeat(parcel.readInt()) {
                    add(Caster.CREATOR.createFromParcel(parcel))
                }
            }
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeInt(serializeId)
                writeString(serializeTitle)
                writeInt(programId)
                writeInt(cornerId)
                // The episode count goes first, then the episodes, then the caster count and
                // casters; reversing these would make the reader treat episode data as casters.
                writeInt(listEpisode.size)
                listEpisode.forEach { it.writeToParcel(dest, flags) }
                writeInt(casters.size)
                casters.forEach { it.writeToParcel(dest, flags) }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        data class Caster(
            @Expose
            @SerializedName("caster_id")
            var casterId: Int,
            @Expose
            @SerializedName("name")
            var name: String,
            @Expose
            @SerializedName("type")
            var type: String,
            @Expose
            @SerializedName("title")
            var title: String,
            @Expose
            @SerializedName("full_intro")
            var fullIntro: String,
            @Expose
            @SerializedName("thumbnail")
            var thumbnail: String
        ) : Parcelable {
            /**
             * All five strings use non-null assertions, so a null written for any of them makes
             * reconstruction throw.
             */
            constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.apply {
                    writeInt(casterId)
                    writeString(name)
                    writeString(type)
                    writeString(title)
                    writeString(fullIntro)
                    writeString(thumbnail)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Serial's Parcel constructor uses this creator to rebuild each caster, and newArray
             * returns an array of the given size filled with nulls.
             */
            companion object CREATOR : Parcelable.Creator<Caster> {
                override fun createFromParcel(parcel: Parcel): Caster {
                    return Caster(parcel)
                }

                override fun newArray(size: Int): Array<Caster?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Used by SerialEntity's Parcel constructor once per counted Serial entry.
         */
        companion object CREATOR : Parcelable.Creator<Serial> {
            override fun createFromParcel(parcel: Parcel): Serial {
                return SerialEntity.Serial(parcel)
            }

            override fun newArray(size: Int): Array<Serial?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Android uses this creator to rebuild a SerialEntity from a Parcel, which starts the nested
     * reads of serials, episodes and casters.
     */
    companion object CREATOR : Parcelable.Creator<SerialEntity> {
        override fun createFromParcel(parcel: Parcel): SerialEntity {
            return SerialEntity(parcel)
        }

        override fun newArray(size: Int): Array<SerialEntity?> {
            return arrayOfNulls(size)
        }
    }
}
