/*
 * Holds a paged list of programs parsed from JSON by Gson (fields marked @Expose, keyed by
 * @SerializedName) and lets it travel between Android components as a Parcelable. ProgramEntity
 * writes its scalar fields first, then its program list as a presence flag, a count and each
 * Program in turn. Its CREATOR reads the parcel back in that same order and hands each element to
 * Program.CREATOR. Program uses the same flag scheme for its nullable Ints and its Int list. Every
 * read sequence must mirror its write sequence field by field, or every later value is read from
 * the wrong slot.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response wrapper: result code, status and message, paging counters (total_count, limit, page),
 * an opaque content_data string and the program entries under the JSON key "data".
 */
data class ProgramEntity(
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
    var programs: List<Program>?

) : Parcelable {


    /**
     * One program entry, read from the parcel by the secondary constructor and written by
     * writeToParcel in one shared field order.
     */
    data class Program(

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
        var programName2: String?,

        @Expose
        @SerializedName("program_name_kana")
        var programNameKana: String?,

        @Expose
        @SerializedName("program_name_short")
        var programNameShort: String?,

        @Expose
        @SerializedName("logo_url_main")
        var logoUrlMain: String,

        @Expose
        @SerializedName("logo_url_list")
        var logoUrlList: String,

        @Expose
        @SerializedName("logo_url_detail")
        var logoUrlDetail: String,

        @Expose
        @SerializedName("logo_url_banner")
        var logoUrlBanner: String,

        @Expose
        @SerializedName("paid_flag")
        var paidFlag: Int,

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
        var episodePlayType: Int?,

        @Expose
        @SerializedName("episode_program_id")
        var episodeProgramId: Int?,

        @Expose
        @SerializedName("program_url")
        var programUrl: String?,

        @Expose
        @SerializedName("program_group")
        var programGroup: List<String>?,

        @Expose
        @SerializedName("program_banner")
        var programBanner: String,

        @Expose
        @SerializedName("corner_id")
        var cornerId: List<Int>?,

        @Expose
        @SerializedName("program_folder")
        var programFolder: String?,

        @Expose
        @SerializedName("header")
        var header: String?,

        @Expose
        @SerializedName("program_detail")
        var programDetail: String?

    ) : Parcelable {
        // Reads fields in exactly the order writeToParcel writes them. The strings read with !!
        // (programCode, the four logo URLs and programBanner) make this throw NullPointerException
        // if null was written for them.
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            // nullable ints are stored as a presence flag followed by the value
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else ArrayList<Int>().apply {
                // The count comes first, then that many values. For example, the words 1, 2, 3, 7
                // rebuild cornerId as [3, 7].
                repeat(parcel.readInt()) {
                    this.add(parcel.readInt())
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        // Any field added, removed or reordered here must be changed at the same position in the
        // constructor above.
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
            parcel.writeInt(paidFlag)
            parcel.writeInt(programType)
            parcel.writeInt(displayRank)
            parcel.writeInt(displayFlag)
            parcel.writeInt(tabDisplayFlag)
            parcel.writeInt(linkEpisodeId)
            // A value is written as flag 1 followed by the value, so 5 becomes 1, 5. Null is
            // written as a lone 0. This lets the reader tell null apart from any real Int.
            episodePlayType?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: run {
                parcel.writeInt(0)
            }
            episodeProgramId?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeString(programUrl)
            // Pairs with createStringArrayList in the constructor, which reads back what this
            // writes.
            parcel.writeStringList(programGroup)
            parcel.writeString(programBanner)
            // A list is written as flag 1, then its size, then each element in order, so [3, 7]
            // becomes 1, 2, 3, 7. Null is written as just 0, while an empty list becomes 1, 0.
            cornerId?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.mapIndexed { _, i ->
                    parcel.writeInt(i)
                }
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeString(programFolder)
            parcel.writeString(header)
            parcel.writeString(programDetail)
        }

        // Returns 0 because the written contents include no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Program> {
                override fun createFromParcel(parcel: Parcel): Program {
                    return Program(parcel)
                }

                // Returns an array of the requested size with every slot set to null.
                override fun newArray(size: Int): Array<Program?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Scalars go first, then the programs. Each program's fields are written inline into this same
     * parcel rather than as a separate blob.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(responseCode)
        parcel.writeInt(status)
        parcel.writeString(responseMsg)
        parcel.writeInt(totalCount)
        parcel.writeInt(limit)
        parcel.writeInt(page)
        parcel.writeString(contentData)

        // The presence flag keeps null distinct from empty. A null list writes only 0, while an
        // empty list writes 1, 0.
        programs?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.mapIndexed { _, program ->
                program.writeToParcel(parcel, flags)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProgramEntity> {
            override fun createFromParcel(parcel: Parcel): ProgramEntity {
                // The arguments are read in the same order that writeToParcel writes them.
                return ProgramEntity(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else ArrayList<Program>().apply {
                        // After the size is read, each createFromParcel call consumes exactly one
                        // program's fields, leaving the parcel positioned at the start of the next
                        // program.
                        val size = parcel.readInt()
                        repeat(size) {
                            add(Program.CREATOR.createFromParcel(parcel))
                        }
                    }
                )
            }

            // Returns an array of the requested size with every slot set to null.
            override fun newArray(size: Int): Array<ProgramEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
