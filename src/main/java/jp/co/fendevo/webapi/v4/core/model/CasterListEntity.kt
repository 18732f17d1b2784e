/*
 * Holds a paged list of casters, with fields mapped to JSON keys through Gson annotations, and
 * passes it between Android components as a Parcelable. The outer entity writes its paging fields
 * and then a caster count. Each Caster then writes itself straight into the same parcel stream, so
 * reading must consume values in exactly the order they were written. Caster writes its program id
 * list as a bare size followed by the values, but writes each of its three optional lists as a
 * presence flag, then a size, then the elements. Each companion CREATOR rebuilds an instance by
 * reading the fields back in that same order.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response wrapper: responseCode, status and responseMsg describe the call, totalCount, limit and
 * page describe paging, and list holds the casters for this page.
 */
data class CasterListEntity (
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
    var list: List<Caster>
    ) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CasterListEntity> {
        /**
         * Reads fields in the same order writeToParcel writes them; responseMsg is the only
         * nullable field here and is read back as null if null was written.
         */
        override fun createFromParcel(parcel: Parcel): CasterListEntity {
            val responseCode = parcel.readInt()
            val status = parcel.readInt()
            val responseMsg = parcel.readString()
            val totalCount = parcel.readInt()
            val limit = parcel.readInt()
            val page = parcel.readInt()
            val list = mutableListOf<Caster>()

            // The caster count comes first and is followed by that many Caster blocks with no
            // per-element markers, so two casters are stored as the int 2 followed by two Caster
            // blocks.
            val listSize = parcel.readInt()
            for (i in 0 until listSize) {
                // Works because Caster's companion object is the Creator, so its createFromParcel
                // can be called through the class name.
                list.add(Caster.createFromParcel(parcel))
            }
            return CasterListEntity(
                responseCode,
                status,
                responseMsg,
                totalCount,
                limit,
                page,
                list)
        }

        /**
         * Required by Parcelable.Creator; returns an array of the requested size filled with
         * nulls.
         */
        override fun newArray(size: Int): Array<CasterListEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must stay in step with createFromParcel above; adding or reordering a field here
     * without changing the reader shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(responseCode)
        dest.writeInt(status)
        dest.writeString(responseMsg)
        dest.writeInt(totalCount)
        dest.writeInt(limit)
        dest.writeInt(page)
        // An empty list writes only 0, which the reader turns back into an empty list.
        dest.writeInt(list.size)
        list.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    /**
     * One caster: section titles, follow flag, id, profile strings, the program ids, and three
     * optional nested lists that may be null.
     */
    data class Caster (
            @Expose
            @SerializedName("programs_title")
            var programsTitle: String,
            @Expose
            @SerializedName("serializations_title")
            var serializationsTitle: String,
            @Expose
            @SerializedName("list_episode_title")
            var listEpisodeTitle: String,
            @Expose
            @SerializedName("follow_flg")
            var follow: Int,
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
            var thumbnail: String,
            @Expose
            @SerializedName("program_id")
            var programId: List<Int>,
            @Expose
            @SerializedName("programs")
            var programs: List<ProgramEntity.Program>?,
            @Expose
            @SerializedName("serializations")
            var serializations: List<SerialEntity.Serial>?,
            @Expose
            @SerializedName("list_episode")
            var episodeList: List<EpisodeDetail>?
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Caster> {
            override fun createFromParcel(parcel: Parcel): Caster {
                // Non-null string fields are asserted with !!, so if a null string was written for
                // any of them, reading it back throws NullPointerException.
                val programsTitle = parcel.readString()!!
                val serializationsTitle = parcel.readString()!!
                val listEpisodeTitle = parcel.readString()!!
                val follow = parcel.readInt()
                val casterId = parcel.readInt()
                val name = parcel.readString()!!
                val type = parcel.readString()!!
                val title = parcel.readString()!!
                val fullIntro = parcel.readString()!!
                val thumbnail = parcel.readString()!!

                // The program id list has no presence flag and is always written as size then
                // values; add(i, ...) appends because i always equals the current size.
                var programId = mutableListOf<Int>()
                val programIdSize = parcel.readInt()
                for (i in 0 until programIdSize) {
                    programId.add(i, parcel.readInt())
                }

                // Each optional list is preceded by a presence flag; the size follows only when present
                var programs: MutableList<ProgramEntity.Program>? = mutableListOf<ProgramEntity.Program>()
                // Any non-zero flag means present. Null writes [0], an empty list writes [1, 0],
                // and three programs write [1, 3, then three Program blocks], so null and empty
                // stay distinct after a round trip.
                val programFlg = parcel.readInt()
                if (programFlg == 0) {
                    programs = null
                } else {
                    val programsSize = parcel.readInt()
                    for (i in 0 until programsSize) {
                        // The nested Program creator must consume exactly what
                        // Program.writeToParcel produced, or every later field of this caster is
                        // misread.
                        programs!!.add(ProgramEntity.Program.CREATOR.createFromParcel(parcel))
                    }
                }

                var serializations: MutableList<SerialEntity.Serial>? = mutableListOf<SerialEntity.Serial>()
                val serializationsFlg = parcel.readInt()

                if (serializationsFlg == 0) {
                    serializations = null
                } else {
                    val serializationsSize = parcel.readInt()
                    for (i in 0 until serializationsSize) {
                        serializations!!.add(SerialEntity.Serial.CREATOR.createFromParcel(parcel))
                    }
                }

                var episodeList: MutableList<EpisodeDetail>? = mutableListOf<EpisodeDetail>()
                val episodeListFlg = parcel.readInt()
                if (episodeListFlg == 0) {
                    episodeList = null
                } else {
                    val episodeListSize = parcel.readInt()
                    for (i in 0 until episodeListSize) {
                        episodeList!!.add(EpisodeDetail.CREATOR.createFromParcel(parcel))
                    }
                }
                // Lists are passed in as mutable lists but typed as read-only List in the
                // constructor.
                return Caster(
                    programsTitle,
                    serializationsTitle,
                    listEpisodeTitle,
                    follow,
                    casterId,
                    name,
                    type,
                    title,
                    fullIntro,
                    thumbnail,
                    programId,
                    programs,
                    serializations,
                    episodeList
                )
            }

            override fun newArray(size: Int): Array<Caster?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Mirrors createFromParcel field by field; any change to order or encoding must be made in
         * both places.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(programsTitle)
            dest.writeString(serializationsTitle)
            dest.writeString(listEpisodeTitle)
            dest.writeInt(follow)
            dest.writeInt(casterId)
            dest.writeString(name)
            dest.writeString(type)
            dest.writeString(title)
            dest.writeString(fullIntro)
            dest.writeString(thumbnail)
            // Written unconditionally, so programId must be non-null when writing.
            dest.writeInt(programId.size)
            programId.forEach {
                dest.writeInt(it)
            }
            // The nullable lists are var properties, so Kotlin cannot smart-cast them after the
            // null check, which is why !! appears in the else branch.
            if (programs == null) {
                dest.writeInt(0)
            } else {
                // The flag value 1 marks presence; the reader only tests for 0, so the size that
                // follows is read whenever the flag is non-zero.
                dest.writeInt(1)
                dest.writeInt(programs!!.size)
                programs!!.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
            if (serializations == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(serializations!!.size)
                serializations!!.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
            // The episode list is written last, so its elements end this caster's block in the
            // stream.
            if (episodeList == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(episodeList!!.size)
                episodeList!!.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
        }
    }
}
