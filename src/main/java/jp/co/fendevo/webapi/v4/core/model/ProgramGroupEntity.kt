/*
 * Models a paged API response that holds program groups, and each group holds program items, which
 * in turn hold EpisodeDetail entries. Gson fills the fields from the JSON keys named in
 * @SerializedName, and Parcelable lets the whole tree pass through an Android Parcel. At each
 * level, writeToParcel writes the fields in a fixed order and the matching
 * CREATOR.createFromParcel reads them back in exactly that order, so the two must always be edited
 * together. A nullable list is written as a 0/1 presence marker; when present, it is followed by a
 * count and then by each element written with that element's own writeToParcel.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The top-level response carries the status values, the paging values total_count, limit and page,
 * a content_data string, and the groups taken from the JSON key "data".
 */
data class ProgramGroupEntity(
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
    var contentData: String?,
    @Expose
    @SerializedName("data")
    var programGroup: List<ProgramGroup>?
) : Parcelable {
    /**
     * Returning 0 declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in CREATOR.createFromParcel below, field for
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        parcel.writeString(contentData)
        // Writing the marker keeps null and empty apart. Null writes 0. An empty list writes 1
        // then 0, so the reader rebuilds an empty ArrayList. Two groups write 1, 2, then the first
        // group's fields, then the second's.
        if (programGroup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The !! is needed because Kotlin won't smart-cast a var property after the null
            // check.
            parcel.writeInt(programGroup!!.size)
            programGroup!!.forEach {
                // Each group is written inline with no class name in front, so the reader must
                // call ProgramGroup.createFromParcel directly for each element.
                it.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * A named group of program items; it uses the same marker and count scheme as the outer
     * entity.
     */
    data class ProgramGroup(
        @Expose
        @SerializedName("program_group_id")
        var programGroupId: Int,
        @Expose
        @SerializedName("program_group_name")
        var programGroupName: String?,
        @Expose
        @SerializedName("program_items")
        var programItem: List<ProgramItem>?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(programGroupId)
            parcel.writeString(programGroupName)

            // As in the outer entity, 0 marks a null item list, and 1 is followed by the size and
            // then each item.
            if (programItem == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(programItem!!.size)
                programItem!!.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        /**
         * Kotlin exposes a companion object named CREATOR as the static CREATOR field that
         * Android's Parcelable lookup expects; the outer createFromParcel also calls it directly.
         */
        companion object CREATOR : Parcelable.Creator<ProgramGroup> {
            override fun createFromParcel(parcel: Parcel): ProgramGroup {
                return ProgramGroup(
                    parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else {
                        // The length is read only after a marker of 1, mirroring the size written
                        // in writeToParcel.
                        val length = parcel.readInt()
                        // The list is given its capacity up front, so it does not grow while the
                        // items are added.
                        val programItemList: ArrayList<ProgramItem> = ArrayList(length)
                        repeat(length) {
                            programItemList.add(ProgramItem.createFromParcel(parcel))
                        }
                        programItemList
                    }
                )
            }

            /**
             * Returns an array of the requested size with every slot null, ready for the framework
             * to fill.
             */
            override fun newArray(size: Int): Array<ProgramGroup?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A single program's display and playback data. Its cornerId list is non-nullable and is
     * written without a presence marker, unlike the other lists.
     */
    data class ProgramItem(
        @Expose
        @SerializedName("program_id")
        var programId: Int,
        @Expose
        @SerializedName("program_code")
        var programCode: String,
        @Expose
        @SerializedName("program_name")
        var programName: String?,
        @Expose
        @SerializedName("program_name2")
        var programName2: String,
        @Expose
        @SerializedName("program_name_kana")
        var programNameKana: String,
        @Expose
        @SerializedName("program_name_short")
        var programNameShort: String,
        @Expose
        @SerializedName("logo_url_main")
        var logoUrlMain: String?,
        @Expose
        @SerializedName("logo_url_list")
        var logoUrlList: String,
        @Expose
        @SerializedName("logo_url_detail")
        var logoUrlDetail: String,
        @Expose
        @SerializedName("logo_url_banner")
        var logoUrlBanner: String?,
        @Expose
        @SerializedName("paid_flag")
        var paidFlag: String,
        @Expose
        @SerializedName("program_type")
        var programType: Int,
        @Expose
        @SerializedName("display_rank")
        var displayRank: Int,
        @Expose
        @SerializedName("display_flag")
        var displayFlag: Int,
        @Expose
        @SerializedName("tab_display_flag")
        var tabDisplayFlag: Int,
        @Expose
        @SerializedName("link_episode_id")
        var linkEpisodeId: Int,
        @Expose
        @SerializedName("episode_play_type")
        var episodePlayType: Int,
        @Expose
        @SerializedName("episode_program_id")
        var episodeProgramId: Int,
        @Expose
        @SerializedName("program_url")
        var programUrl: String?,
        @Expose
        @SerializedName("program_group")
        var programGroup: List<String>?,
        @Expose
        @SerializedName("program_banner")
        var programBanner: String?,
        @Expose
        @SerializedName("corner_id")
        var cornerId: List<Int>,
        @Expose
        @SerializedName("program_folder")
        var programFolder: String,
        @Expose
        @SerializedName("header")
        var header: String,
        @Expose
        @SerializedName("program_detail")
        var programDetail: String?,
        @Expose
        @SerializedName("list_episode")
        var listEpisode: List<EpisodeDetail>?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(programId)
            parcel.writeString(programCode)
            parcel.writeString(programName)
            parcel.writeString(programName2)
            parcel.writeString(programNameKana)
            parcel.writeString(programNameShort)
            parcel.writeString(logoUrlMain)
            parcel.writeString(logoUrlList)
            parcel.writeString(logoUrlDetail)
            parcel.writeString(logoUrlBanner)
            parcel.writeString(paidFlag)
            parcel.writeInt(programType)
            parcel.writeInt(displayRank)
            parcel.writeInt(displayFlag)
            parcel.writeInt(tabDisplayFlag)
            parcel.writeInt(linkEpisodeId)
            parcel.writeInt(episodePlayType)
            parcel.writeInt(episodeProgramId)
            parcel.writeString(programUrl)
            // writeStringList writes -1 for a null list, and createStringArrayList returns null
            // for it, so programGroup needs no explicit marker.
            parcel.writeStringList(programGroup)
            parcel.writeString(programBanner)
            // cornerId is written as a count followed by each value. For example, [3, 7] becomes
            // 2, 3, 7, and an empty list becomes only 0.
            parcel.writeInt(cornerId.size)
            cornerId.forEach {
                parcel.writeInt(it)
            }
            parcel.writeString(programFolder)
            parcel.writeString(header)
            parcel.writeString(programDetail)
            // The episode list uses the 0/1 marker, then a count, then each EpisodeDetail writing
            // itself.
            if (listEpisode == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(listEpisode!!.size)
                listEpisode!!.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<ProgramItem> {
            /**
             * Kotlin evaluates constructor arguments from left to right, and that is what lines
             * each read up with the matching constructor parameter and with the write order above.
             * Strings read with !! correspond to the non-nullable properties.
             */
            override fun createFromParcel(parcel: Parcel): ProgramItem {
                return ProgramItem(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    mutableListOf<Int>().run {
                        // Reads the count written before the cornerId values and then adds that
                        // many ints; a count of 0 leaves the list empty.
                        val sizeOfCornerId = parcel.readInt()
                        repeat(sizeOfCornerId.toInt()) {
                            add(parcel.readInt())
                        }
                        this
                    },
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else {
                        // Reached only when the marker was 1; the length then tells how many
                        // EpisodeDetail entries follow in sequence.
                        val length = parcel.readInt()
                        val episodeDetailList: ArrayList<EpisodeDetail> = ArrayList(length)
                        repeat(length) {
                            episodeDetailList.add(EpisodeDetail.createFromParcel(parcel))
                        }
                        episodeDetailList
                    }
                )
            }

            /**
             * Supplies a null-filled array of the requested size for parcelled ProgramItem arrays.
             */
            override fun newArray(size: Int): Array<ProgramItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This is the entry point for rebuilding a whole response from a parcel; it reads nested
     * groups through ProgramGroup.createFromParcel.
     */
    companion object CREATOR : Parcelable.Creator<ProgramGroupEntity> {
        override fun createFromParcel(parcel: Parcel): ProgramGroupEntity {
            // The arguments are read left to right in the same order writeToParcel wrote them:
            // four ints interleaved with two strings, then the group list.
            return ProgramGroupEntity(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // Runs only when the marker was 1; a stored size of 0 yields an empty list
                    // rather than null.
                    val length = parcel.readInt()
                    val programGroupList: ArrayList<ProgramGroup> = ArrayList(length)
                    repeat(length) {
                        programGroupList.add(ProgramGroup.createFromParcel(parcel))
                    }
                    programGroupList
                }
            )
        }

        /**
         * Returns a null-filled array so that arrays of this type can be created while
         * unparcelling.
         */
        override fun newArray(size: Int): Array<ProgramGroupEntity?> {
            return arrayOfNulls(size)
        }
    }
}
