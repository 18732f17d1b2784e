/*
 * Holds one episode's detail record, filled by Gson from JSON keys given in @SerializedName, and
 * makes it Parcelable so it can travel in an Android Parcel. The nested Chapter, PastEpisode,
 * ProgramInfo, CasterInfo, SerialInfo, EventInfo and GenreInfo types each write and read their own
 * fields in a fixed order. The outer writeToParcel writes the nested records inline, and the
 * Parcel constructor reads them back by calling the nested constructors or CREATORs at the same
 * points. Parcel fields carry no names, so each writer and its matching reader must keep exactly
 * the same order and count. The helper methods derive display values such as a formatted broadcast
 * date and a premium check.
 */
package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.fendevo.webapi.v4.core.extension.formatBroadcastDateTime

/**
 * The Parcel constructor passes values positionally into this primary constructor, so changing the
 * order of these parameters also changes which parcel value lands in which field. GenreInfo is
 * nested here but is not one of these properties, and the outer parcel code never writes it.
 */
data class EpisodeDetail(
    @Expose
    @SerializedName("episode_id")
    var episodeId: Int,
    @Expose
    @SerializedName("episode_name")
    var episodeName: String,
    @Expose
    @SerializedName("header")
    var header: String,
    @Expose
    @SerializedName("header_display_type")
    var headerDisplayType: Int,
    @Expose
    @SerializedName("broadcast_date")
    var broadcastDate: String?,
    @Expose
    @SerializedName("broadcast_week")
    var broadcastWeek: String?,
    @Expose
    @SerializedName("broadcast_time")
    var broadcastTime: String?,
    @Expose
    @SerializedName("disp_broadcast_date")
    var broadcastDateDisp: String?,
    @Expose
    @SerializedName("disp_broadcast_week")
    var broadcastWeekDisp: String?,
    @Expose
    @SerializedName("disp_broadcast_time")
    var broadcastTimeDisp: String?,
    @Expose
    @SerializedName("play_time")
    var playTime: Int,
    @Expose
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String,
    @Expose
    @SerializedName("webpage_url")
    var webpageUrl: String?,
    @Expose
    @SerializedName("paid_flag")
    var paidFlag: String,
    @Expose
    @SerializedName("download_flag")
    var downloadFlag: Int,
    @Expose
    @SerializedName("episode_play_type")
    var episodePlayType: Int,
    @Expose
    @SerializedName("program_id")
    var programId: Int,
    @Expose
    @SerializedName("special_id")
    var specialId: Int,
    @Expose
    @SerializedName("next_episode_id")
    var nextEpisodeId: Int?,
    @Expose
    @SerializedName("next_episode_play_type")
    var nextEpisodePlayType: Int?,
    @Expose
    @SerializedName("prev_episode_id")
    var prevEpisodeId: Int?,
    @Expose
    @SerializedName("prev_episode_play_type")
    var prevEpisodePlayType: Int?,
    @Expose
    @SerializedName("pv_episode_id")
    var pvEpisodeId: String?,
    @Expose
    @SerializedName("pv_episode_free_flag")
    var pvEpisodeFreeFlag: String?,
    @Expose
    @SerializedName("corner_id")
    var cornerId: Int,
    @Expose
    @SerializedName("episode_type")
    var episodeType: String,
    @Expose
    @SerializedName("marugoto_flg")
    var marugotoFlg: Int,
    @Expose
    @SerializedName("program_name")
    var programName: String,
    @Expose
    @SerializedName("vod_type")
    var vodType: String,
    @Expose
    @SerializedName("logo_url_main")
    var logoUrlMain: String,
    @Expose
    @SerializedName("logo_url_list")
    var logoUrlList: String,
    @Expose
    @SerializedName("logo_url_banner")
    var logoUrlBanner: String,
    @Expose
    @SerializedName("logo_url_detail")
    var logoUrlDetail: String,
    @Expose
    @SerializedName("program_folder")
    var programFolder: String,
    @Expose
    @SerializedName("corner_folder")
    var cornerFolder: String,
    @Expose
    @SerializedName("sponsored")
    var sponsored: Int,
    @Expose
    @SerializedName("favorite_flg")
    var favoriteFlg: Int,
    @Expose
    @SerializedName("event_flg")
    var eventFlg: Int,
    @Expose
    @SerializedName("follow_program_flg")
    var followFlg: Int,
    @Expose
    @SerializedName("chapter")
    var chapters: List<Chapter>?,
    @Expose
    @SerializedName("past_episode")
    var pastEpisodes: List<PastEpisode>?,
    @Expose
    @SerializedName("tag_keyword")
    var tagKeyword: List<String>?,
    @Expose
    @SerializedName("movie_url")
    var movieUrl: String?,
    @Expose
    @SerializedName("program_info")
    var programInfo: ProgramInfo?,
    @Expose
    @SerializedName("caster_info")
    var casterInfo: CasterInfo?,
    @Expose
    @SerializedName("serial_info")
    var serialInfo: SerialInfo?,
    @Expose
    @SerializedName("event_info")
    var eventInfo: EventInfo?,
    @Expose
    @SerializedName("url")
    var url: String?
) : Parcelable {

    // Date and time each use their own fallback: each takes the disp_ value unless that value is
    // null or blank, and otherwise takes the raw value. The result can mix sources, for example
    // broadcastDateDisp "" with broadcastDate "A", and broadcastTimeDisp "B" with broadcastTime
    // "C", gives date "A" and time "B". Both values, which may still be null, and isYtbLive go to
    // the formatBroadcastDateTime extension.
    fun getBroadcastDateFormat(isYtbLive: Boolean = false): String {
        val date = if (broadcastDateDisp.isNullOrBlank()) broadcastDate else broadcastDateDisp
        val time = if (broadcastTimeDisp.isNullOrBlank()) broadcastTime else broadcastTimeDisp
        return this.formatBroadcastDateTime(date, time, isYtbLive)
    }

    // Returns programName when showProgram is true, which is the default, and an empty string
    // otherwise.
    fun getSecondaryText(showProgram: Boolean = true) =
        if (showProgram) programName else ""

    // This is an exact string match, so only "2" counts as premium; "02", " 2" or null-like values
    // all give false.
    fun isPremiumVideo(): Boolean = (paidFlag == "2")

    // One chapter marker inside the episode, read and written as two strings and then an int.
    data class Chapter(
        @Expose
        @SerializedName("chapter_title")
        var chapterTitle: String,
        @Expose
        @SerializedName("chapter_thumbnail_url")
        var chapterThumbnailUrl: String,
        @Expose
        @SerializedName("seek_sec")
        var seekSec: Int
    ) : Parcelable {
        // Reads in the same order that writeToParcel writes: title, thumbnail URL, seekSec. The !!
        // throws if a null string was written for either non-null property.
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(chapterTitle)
            parcel.writeString(chapterThumbnailUrl)
            parcel.writeInt(seekSec)
        }

        // Returns 0, which tells Android that the parcel holds no special objects such as file
        // descriptors; every type here does the same.
        override fun describeContents(): Int {
            return 0
        }

        // The companion must be named CREATOR for Android's Parcelable lookup to find it. newArray
        // only allocates a null-filled array of the requested size.
        companion object CREATOR : Parcelable.Creator<Chapter> {
            override fun createFromParcel(parcel: Parcel): Chapter {
                return Chapter(parcel)
            }

            override fun newArray(size: Int): Array<Chapter?> {
                return arrayOfNulls(size)
            }
        }
    }

    // A past broadcast entry, parceled as an id followed by two non-null strings.
    data class PastEpisode(
        @Expose
        @SerializedName("episode_id")
        var episodeId: Int,
        @Expose
        @SerializedName("broadcast_date")
        var broadcastDate: String,
        @Expose
        @SerializedName("broadcast_week")
        var broadcastWeek: String
    ) : Parcelable {
        /**
         * The order is int, then string, then string, matching writeToParcel. Swapping the two
         * string reads would silently exchange the date and the week.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(episodeId)
            parcel.writeString(broadcastDate)
            parcel.writeString(broadcastWeek)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PastEpisode> {
            override fun createFromParcel(parcel: Parcel): PastEpisode {
                return PastEpisode(parcel)
            }

            override fun newArray(size: Int): Array<PastEpisode?> {
                return arrayOfNulls(size)
            }
        }
    }

    // A program id and name pair. The outer record writes it after a presence marker and reads it
    // back by calling this constructor directly.
    data class ProgramInfo(
        @Expose
        @SerializedName("program_id")
        var programId: Int,
        @Expose
        @SerializedName("program_name")
        var programName: String
    ) : Parcelable {
        /**
         * Reads the int first and then the string, the same order writeToParcel uses.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(programId)
            parcel.writeString(programName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ProgramInfo> {
            override fun createFromParcel(parcel: Parcel): ProgramInfo {
                return ProgramInfo(parcel)
            }

            override fun newArray(size: Int): Array<ProgramInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // A caster id and name, parceled as an int followed by a string.
    data class CasterInfo(
        @Expose
        @SerializedName("caster_id")
        var id: Int,
        @Expose
        @SerializedName("name")
        var name: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CasterInfo> {
            override fun createFromParcel(parcel: Parcel): CasterInfo {
                return CasterInfo(parcel)
            }

            override fun newArray(size: Int): Array<CasterInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // A serial id and title, parceled as an int followed by a string.
    data class SerialInfo(
        @Expose
        @SerializedName("serialize_id")
        var id: Int,
        @Expose
        @SerializedName("serialize_title")
        var title: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(title)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SerialInfo> {
            override fun createFromParcel(parcel: Parcel): SerialInfo {
                return SerialInfo(parcel)
            }

            override fun newArray(size: Int): Array<SerialInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Both values here are strings, unlike the other info types, so the reader calls readString
    // twice and never readInt.
    data class EventInfo(
        @Expose
        @SerializedName("event_id")
        var id: String,
        @Expose
        @SerializedName("event_title")
        var title: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )
        /**
         * with(parcel) only shortens the calls; the order id then title must still match the
         * constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(id)
                writeString(title)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EventInfo> {
            override fun createFromParcel(parcel: Parcel): EventInfo {
                return EventInfo(parcel)
            }

            override fun newArray(size: Int): Array<EventInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // The genre ids and names are kept as two parallel mutable lists, each with its own count on
    // the parcel.
    data class GenreInfo(
        @Expose
        @SerializedName("episode_id")
        var episodeId: Int,
        @Expose
        @SerializedName("genre_id")
        var genreId: MutableList<Int>,
        @Expose
        @SerializedName("genre_name")
        var genreName: MutableList<String>,
        @Expose
        @SerializedName("genre_group_name")
        var genreGroupName: String,
    ): Parcelable {
        /**
         * Reads a count n and then n ints. For example, genreId [3, 7] is written as 2, 3, 7; the
         * reader gets n = 2 and then adds 3 and 7. A count of 0 gives an empty list. The name list
         * comes back through createStringArrayList, and the !! throws if a null list was written.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt().let { n ->
                ArrayList<Int>(n).apply {
                    repeat(n) {
                        add(parcel.readInt())
                    }
                }
            },
            parcel.createStringArrayList()!!,
            parcel.readString()!!,
        )

        /**
         * The write order is episodeId, the count and values of genreId, the genreName list, and
         * then genreGroupName. This mirrors the Parcel constructor step by step.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(episodeId)
            // The count goes out before the values, because the reader needs n before it can loop.
            genreId.count().let { n ->
                parcel.writeInt(n)
                repeat(n) {
                    parcel.writeInt(genreId[it])
                }
            }
            // writeStringList stores its own length, so no extra count is written here, unlike
            // genreId.
            parcel.writeStringList(genreName)
            parcel.writeString(genreGroupName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GenreInfo> {
            override fun createFromParcel(parcel: Parcel): GenreInfo {
                return GenreInfo(parcel)
            }

            override fun newArray(size: Int): Array<GenreInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Nullable values and lists are preceded by a 0/1 presence marker
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt().let { n ->
            ArrayList<Chapter>(n).apply {
                // Reached only after the marker read as non-zero. The next int is the chapter
                // count, and that many Chapter records follow back to back. For two chapters the
                // stream is 1, 2, then title, thumbnail and seek for each chapter in turn.
                repeat(n) {
                    add(Chapter.CREATOR.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt().let { n ->
            ArrayList<PastEpisode>(n).apply {
                // Same layout as chapters: a marker, a count, and then that many PastEpisode
                // records, each holding an int and two strings.
                repeat(n) {
                    add(PastEpisode.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.createStringArrayList(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ProgramInfo(parcel),
        if (parcel.readInt() == 0) null else CasterInfo(parcel),
        if (parcel.readInt() == 0) null else SerialInfo(parcel),
        if (parcel.readInt() == 0) null else EventInfo(parcel),
        parcel.readString()
    )

    // Field order here defines the parcel layout that the Parcel constructor reads. A new field
    // must be added at the same position in both places. Nullable strings go straight to
    // writeString, because Parcel stores null strings itself and readString returns them as null,
    // so they need no marker.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(episodeId)
        parcel.writeString(episodeName)
        parcel.writeString(header)
        parcel.writeInt(headerDisplayType)
        parcel.writeString(broadcastDate)
        parcel.writeString(broadcastWeek)
        parcel.writeString(broadcastTime)
        parcel.writeString(broadcastDateDisp)
        parcel.writeString(broadcastWeekDisp)
        parcel.writeString(broadcastTimeDisp)
        parcel.writeInt(playTime)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(webpageUrl)
        parcel.writeString(paidFlag)
        parcel.writeInt(downloadFlag)
        parcel.writeInt(episodePlayType)
        parcel.writeInt(programId)
        parcel.writeInt(specialId)
        // A null writes a single 0. A value such as 42 writes 1 and then 42, matching the reader's
        // `if (readInt() == 0) null else readInt()`. The !! is needed because a mutable property
        // cannot be smart-cast after the null check.
        if (nextEpisodeId == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(nextEpisodeId!!) }
        if (nextEpisodePlayType == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(nextEpisodePlayType!!) }
        if (prevEpisodeId == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(prevEpisodeId!!) }
        if (prevEpisodePlayType == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(prevEpisodePlayType!!) }
        parcel.writeString(pvEpisodeId)
        parcel.writeString(pvEpisodeFreeFlag)
        parcel.writeInt(cornerId)
        parcel.writeString(episodeType)
        parcel.writeInt(marugotoFlg)
        parcel.writeString(programName)
        parcel.writeString(vodType)
        parcel.writeString(logoUrlMain)
        parcel.writeString(logoUrlList)
        parcel.writeString(logoUrlBanner)
        parcel.writeString(logoUrlDetail)
        parcel.writeString(programFolder)
        parcel.writeString(cornerFolder)
        parcel.writeInt(sponsored)
        parcel.writeInt(favoriteFlg)
        parcel.writeInt(eventFlg)
        parcel.writeInt(followFlg)
        // Writes 0 for a null list. Otherwise it writes 1, the size, and each chapter's fields
        // inline, with no per-item marker, so the reader loops exactly size times. map is used
        // only for its side effects, and its result list is discarded.
        chapters.also {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.map { it.writeToParcel(parcel, flags) }
            }
        }
        // Same encoding as chapters. An empty list writes 1 and then 0, which reads back as an
        // empty list rather than null.
        pastEpisodes.also {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.map { it.writeToParcel(parcel, flags) }
            }
        }
        // writeStringList handles a null list itself, and createStringArrayList returns null for
        // it, so tagKeyword needs no presence marker.
        parcel.writeStringList(tagKeyword)
        parcel.writeString(movieUrl)
        // The nested record follows its marker directly, with no class name written. The reader
        // must therefore call ProgramInfo(parcel) at this exact point.
        programInfo.also {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // Same marker pattern; the reader calls CasterInfo(parcel) when the marker is non-zero.
        casterInfo.also {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // Same marker pattern; the reader calls SerialInfo(parcel) when the marker is non-zero.
        serialInfo.also {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // Same marker pattern, but EventInfo writes two strings, and its constructor reads two
        // strings back.
        eventInfo.also {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // url is the last value written and the last one read. Any data written after it would be
        // left unread by the constructor.
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Delegates to the Parcel constructor, so all field order and marker rules live in that
    // constructor and in writeToParcel.
    companion object CREATOR : Parcelable.Creator<EpisodeDetail> {
        override fun createFromParcel(parcel: Parcel): EpisodeDetail {
            return EpisodeDetail(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeDetail?> {
            return arrayOfNulls(size)
        }
    }
}
