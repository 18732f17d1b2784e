/*
 * Holds a JSON response (response code, status, message, paging counts, an episode list under
 * "data" and a program list under "notices") that Gson fills through the @Expose/@SerializedName
 * keys, and lets it travel through an Android Parcel. writeToParcel emits the fields in a fixed
 * order and CREATOR.createFromParcel reads them back in that same order, so any field added,
 * removed or reordered must be changed in both places. Each list entry is written by its own
 * writeToParcel and rebuilt by its type's CREATOR. Nullable lists and the nullable regular-program
 * id are guarded by a 0/1 presence int.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity.LiveEpisode

/**
 * All properties are mutable vars, so Gson or callers can replace the lists after construction;
 * the parcel methods read whatever they hold at write time.
 */
data class LiveProgramEntity(
    @Expose
    @SerializedName("response_code")
    public var responseCode: Int,
    @Expose
    @SerializedName("status")
    public var status: Int,
    @Expose
    @SerializedName("response_msg")
    public var responseMsg: String?,
    @Expose
    @SerializedName("total_count")
    public var totalCount: Int,
    @Expose
    @SerializedName("limit")
    public var limit: Int,
    @Expose
    @SerializedName("page")
    public var page: Int,
    @Expose
    @SerializedName("data")
    public var programs: List<LiveEpisode>?,
    @Expose
    @SerializedName("notices")
    public var livePrograms: List<LiveProgram>?
) : Parcelable {

    /**
     * Returning 0 declares that the parcelled contents carry no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: six scalars, then the episode block, then the program block; for example two
     * episodes write 1, 2 and then both episodes' fields in list order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(responseCode)
        dest.writeInt(status)
        dest.writeString(responseMsg)
        dest.writeInt(totalCount)
        dest.writeInt(limit)
        dest.writeInt(page)
        // Each list is preceded by a presence flag (0 = null, 1 = present) and its size
        if (programs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size lets the reader know how many elements to pull before the next block
            // starts.
            dest.writeInt(programs!!.size)
            programs!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        // A null list costs one int (0) with no size, and the reader then skips straight to the
        // next field.
        if (livePrograms == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(livePrograms!!.size)
            livePrograms!!.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * Every field except liveRegularProgramId is non-null, and the reader enforces that on
     * unparcelling.
     */
    data class LiveProgram(
        @Expose
        @SerializedName("live_program_id")
        public var liveProgramId: Int,
        @Expose
        @SerializedName("live_regular_program_id")
        public var liveRegularProgramId: Int?,
        @Expose
        @SerializedName("live_program_code")
        public var liveProgramCode: String,
        @Expose
        @SerializedName("live_program_name")
        public var liveProgramName: String,
        @Expose
        @SerializedName("live_program_name_kana")
        public var liveProgramNameKana: String,
        @Expose
        @SerializedName("liveprogram_name_short")
        public var liveprogramNameShort: String,
        @Expose
        @SerializedName("logo_url_main")
        public var logoUrlMain: String,
        @Expose
        @SerializedName("logo_url_detail")
        public var logoUrlDetail: String,
        @Expose
        @SerializedName("paid_flag")
        public var paidFlag: Int,
        @Expose
        @SerializedName("display_rank")
        public var displayRank: Int,
        @Expose
        @SerializedName("live_date")
        public var liveDate: String,
        @Expose
        @SerializedName("live_week")
        public var liveWeek: String,
        @Expose
        @SerializedName("live_time")
        public var liveTime: String
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The field order here must match the argument order read in createFromParcel below.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(liveProgramId)
            // Presence flag (0 = null, 1 = present) followed by the value
            val regularProgramId = liveRegularProgramId
            // The local copy lets Kotlin smart-cast the mutable nullable property to Int for
            // writeInt.
            if (regularProgramId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(regularProgramId)
            }
            // No presence flags are written for these strings, because the reader's !! throws
            // NullPointerException if any of them comes back null.
            dest.writeString(liveProgramCode)
            dest.writeString(liveProgramName)
            dest.writeString(liveProgramNameKana)
            dest.writeString(liveprogramNameShort)
            dest.writeString(logoUrlMain)
            dest.writeString(logoUrlDetail)
            dest.writeInt(paidFlag)
            dest.writeInt(displayRank)
            dest.writeString(liveDate)
            dest.writeString(liveWeek)
            dest.writeString(liveTime)
        }

        companion object CREATOR : Parcelable.Creator<LiveProgram> {
            override fun createFromParcel(parcel: Parcel): LiveProgram {
                return LiveProgram(
                    liveProgramId = parcel.readInt(),
                    liveRegularProgramId = if (parcel.readInt() == 0) null else parcel.readInt(),
                    liveProgramCode = parcel.readString()!!,
                    liveProgramName = parcel.readString()!!,
                    liveProgramNameKana = parcel.readString()!!,
                    liveprogramNameShort = parcel.readString()!!,
                    logoUrlMain = parcel.readString()!!,
                    logoUrlDetail = parcel.readString()!!,
                    paidFlag = parcel.readInt(),
                    displayRank = parcel.readInt(),
                    liveDate = parcel.readString()!!,
                    liveWeek = parcel.readString()!!,
                    liveTime = parcel.readString()!!
                )
            }

            /**
             * Parcelable requires this to build typed arrays; the slots start as null.
             */
            override fun newArray(size: Int): Array<LiveProgram?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the outer fields in exactly the order writeToParcel wrote them.
     */
    companion object CREATOR : Parcelable.Creator<LiveProgramEntity> {
        override fun createFromParcel(parcel: Parcel): LiveProgramEntity {
            val responseCode = parcel.readInt()
            val status = parcel.readInt()
            val responseMsg = parcel.readString()
            val totalCount = parcel.readInt()
            val limit = parcel.readInt()
            val page = parcel.readInt()

            // A flag of 1 with a count of 0 yields an empty list, not null, so emptiness and
            // absence survive the round trip separately.
            val programs: ArrayList<LiveEpisode>? = if (parcel.readInt() == 0) {
                null
            } else {
                val count = parcel.readInt()
                ArrayList<LiveEpisode>(count).apply {
                    for (i in 0 until count) {
                        // Each element must consume exactly what LiveEpisode's writeToParcel
                        // produced, otherwise the program block after it is read from the wrong
                        // position.
                        add(LiveEpisode.createFromParcel(parcel))
                    }
                }
            }

            val livePrograms: ArrayList<LiveProgram>? = if (parcel.readInt() == 0) {
                null
            } else {
                val count = parcel.readInt()
                ArrayList<LiveProgram>(count).apply {
                    for (i in 0 until count) {
                        add(LiveProgram.createFromParcel(parcel))
                    }
                }
            }
            // Arguments are positional and follow the constructor's declaration order.
            return LiveProgramEntity(
                responseCode,
                status, responseMsg, totalCount, limit, page,
                programs,
                livePrograms
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the Parcelable
         * framework to fill.
         */
        override fun newArray(size: Int): Array<LiveProgramEntity?> {
            return arrayOfNulls(size)
        }
    }
}
