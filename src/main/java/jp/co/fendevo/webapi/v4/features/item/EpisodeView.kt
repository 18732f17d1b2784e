/*
 * Represents one episode as a FastAdapter list row. Its fields can be filled in four ways: by Gson
 * from JSON under each field's serialized name, from another instance with copyFrom, from an
 * EpisodeDetail, or from a live episode entity. bindView writes those fields into the row's views
 * and hands the item to the holder's binding. The access checks combine paidFlag with login,
 * membership and picture-in-picture state. The download helpers take a download start time, add
 * downloadPlayLimit days to get an expiry, and gather downloaded episodes from the download
 * tracker and a local file database to decide whether this episode's download has lapsed.
 */
package jp.co.fendevo.webapi.v4.features.item

import com.mikepenz.fastadapter.items.AbstractItem
import android.content.Context
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.media3.ui.DefaultTimeBar
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import app.download.DownloadTracker
import app.download.db.DownloadFileDao
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.buildRangeUrl
import jp.co.fendevo.webapi.v4.core.extension.findTypedViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.formatBroadcastDateTime
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isPinpSetting
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.sha256OfObject
import jp.co.fendevo.webapi.v4.core.extension.supportsPictureInPicture
import jp.co.fendevo.webapi.v4.core.extension.updateTimeBar
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.core.repo.BillingRepository
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

/**
 * A mutable item with a no-argument constructor and a default on every field. Many setters are
 * private, so outside code can read those fields but only Gson and the copy and bind methods below
 * change them.
 */
class EpisodeView : AbstractItem<EpisodeView.ViewHolder>() {
    companion object

    /** The store subscription that opens a members' episode: the monthly plan registration also sells. */
    val productId: String
        get() = BillingRepository.ProductType.LIVE_MON500_TAX10.id

    /**
     * Key used by updateTimeBar, by the download tracker lookups and by the id match in
     * hasDownloadedEpisode.
     */
    @SerializedName("id")
    var id = 0

    @SerializedName("cornerId")
    var cornerId = 0
        private set

    @SerializedName("isLive")
    var isLive : Boolean = false

    @SerializedName("nextEpisodeId")
    var nextEpisodeId: Int? = null
        private set

    /**
     * Private, so only copyFrom and bindEpisodeDetail move it between instances.
     */
    @SerializedName("nextEpisodePlayType")
    private var nextEpisodePlayType: Int? = null

    /**
     * Unlike the next-episode fields, these use snake_case JSON names.
     */
    @SerializedName("prev_episode_id")
    var prevEpisodeId: Int? = null
        private set

    @SerializedName("prev_episode_play_type")
    private var prevEpisodePlayType: Int? = null

    @SerializedName("episodeName")
    var episodeName: String? = null

    @SerializedName("thumbnailUrl")
    var thumbnailUrl: String? = null

    @SerializedName("programName")
    var programName: String? = null

    @SerializedName("programFolder")
    var programFolder: String? = null
        private set

    @SerializedName("programLogoUrl")
    var programLogoUrl: String? = null
        private set

    @SerializedName("broadcastDate")
    var broadcastDate: String? = null

    @SerializedName("broadcastWeek")
    var broadcastWeek: String? = null

    @SerializedName("broadcastTime")
    var broadcastTime: String? = null

    /**
     * These display variants win over broadcastDate, broadcastWeek and broadcastTime whenever they
     * are not blank.
     */
    @SerializedName("disp_broadcast_date")
    private var broadcastDateDisp: String? = null

    @SerializedName("disp_broadcast_week")
    private var broadcastWeekDisp: String? = null

    @SerializedName("disp_broadcast_time")
    private var broadcastTimeDisp: String? = null

    @SerializedName("playTime")
    var playTime: Int? = null
        private set

    @SerializedName("metadata")
    var metadata: String? = null

    @SerializedName("paidFlag")
    var paidFlag: String? = null

    @SerializedName("episodePlayType")
    var episodePlayType: Int? = null

    /**
     * Defaults to 1, so isDownloadable is true when the JSON omits the field.
     */
    @SerializedName("downloadable")
    private var downloadable: Int = 1

    @SerializedName("streamingUrl")
    var streamingUrl: String = ""

    @SerializedName("programId")
    var programId: Int? = null

    @SerializedName("regularProgramId")
    var regularProgramId: Int? = null
        private set

    @SerializedName("startTime")
    private var liveStartTime: String = ""

    @SerializedName("state")
    var liveState: Int = 0

    @SerializedName("dvr")
    private var dvr: Int = 0

    @SerializedName("webUrl")
    var webUrl: String? = null
        private set

    /**
     * Milliseconds since the epoch. loadEpisodes fills it from the tracker's startTimeMs, and
     * getExpiryCalendar uses it as its default start.
     */
    @SerializedName("downloadDate")
    var downloadDate: Long = 0L


    /**
     * A number of days added to the download time to get the expiry.
     */
    @SerializedName("downloadPlayLimit")
    var downloadPlayLimit: Int = 0
    @SerializedName("isDownloadExpired")
    var isDownloadExpired : Boolean = false
    @SerializedName("isDownloadV3")
    var isDownloadV3: Boolean = false

    /**
     * Adding days through Calendar rolls past month and year ends. A start at day 10, 09:00 with a
     * limit of 7 gives day 17, 09:00. A limit of 0 makes the expiry equal to the start.
     */
    private fun getExpiryCalendar(downloadDate: Long = this.downloadDate): Calendar {
        val expiry = Calendar.getInstance()
        expiry.timeInMillis = downloadDate
        expiry.add(Calendar.DAY_OF_YEAR, downloadPlayLimit)
        return expiry
    }

    fun getExpiryText(): String {
        // Prints a two-digit month and day, then the 24-hour time in the device's default locale
        // and time zone.
        val fmt = SimpleDateFormat("MM.dd HH:mm", Locale.getDefault())
        return fmt.format(getExpiryCalendar().time)
    }

    // -------------------------------------------------------------------------
    // getBroadcastLabel – broadcast date and time followed by the scheduled-delivery note
    // -------------------------------------------------------------------------

    fun getBroadcastLabel(): String {
        // broadcastDate must be non-null and hold at least three slash-separated parts (year,
        // month, day); otherwise this throws.
        val parts = broadcastDate!!.split("/")
        val year = parts[0]; val month = parts[1]; val day = parts[2]
        // Keeps the first five characters, so "21:30:00" becomes "21:30". A null time is printed as
        // the text null.
        val timeStr = broadcastTime?.take(5)
        // The parts are inserted exactly as split, so any zero padding in broadcastDate is kept.
        return "$year" + "年" + "$month" + "月" + "$day" + "日" + " $timeStr" + "から配信予定"
    }

    // -------------------------------------------------------------------------
    // applyLinks – wrap URLs in the TextView's metadata text
    // -------------------------------------------------------------------------

    fun applyLinks(textView: AppCompatTextView) {
        // The text is set before Linkify runs because Linkify scans the TextView's current text.
        textView.text = metadata
        // With a null scheme the matched text itself is the link target. The last character class
        // leaves out a trailing period, comma, colon, semicolon, parenthesis or quote, so a
        // sentence ending in a URL does not include its final dot.
        Linkify.addLinks(
            textView,
            Pattern.compile(
                "(https?|bod-app|android-app)://[-a-zA-Z0-9]+[-a-zA-Z0-9+&*@#$/%?=~_|!:',.;()\\[\\]]*[-a-zA-Z0-9+&*@#$/%?=~_|]"
            ),
            null,
        )
    }


    /**
     * Returns this so calls can be chained. A play type of 0 on the source keeps the current
     * value, but a null play type passes the check and overwrites it. Live state, DVR, regular
     * program id, download fields, chat, banner, premium fields and isWatched are not copied and
     * keep this instance's values.
     */
    fun copyFrom(entity: EpisodeView): EpisodeView {
        id = entity.id
        if (entity.episodePlayType != 0)
            episodePlayType = entity.episodePlayType
        nextEpisodeId = entity.nextEpisodeId
        nextEpisodePlayType = entity.nextEpisodePlayType
        prevEpisodeId = entity.prevEpisodeId
        prevEpisodePlayType = entity.prevEpisodePlayType
        episodeName = entity.episodeName
        broadcastDate = entity.broadcastDate
        broadcastWeek = entity.broadcastWeek
        broadcastTime = entity.broadcastTime
        broadcastDateDisp = entity.broadcastDateDisp
        broadcastWeekDisp = entity.broadcastWeekDisp
        broadcastTimeDisp = entity.broadcastTimeDisp
        paidFlag = entity.paidFlag
        downloadable = entity.downloadable
        playTime = entity.playTime
        thumbnailUrl = entity.thumbnailUrl
        metadata = entity.metadata
        programId = entity.programId
        programName = entity.programName
        programFolder = entity.programFolder
        programLogoUrl = entity.programLogoUrl
        webUrl = entity.webUrl
        cornerId = entity.cornerId
        // Gson may leave the field null despite its declared type
        streamingUrl = entity.streamingUrl ?: ""
        favoriteAble = entity.favoriteAble
        eventFlg = entity.eventFlg
        followFlg = entity.followFlg
        sponsored = entity.sponsored

        return this
    }

    override val layoutRes: Int
        get() = 2131558698

    override val type: Int
        get() = 2131362131

    //region ViewHolder
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : ItemViewHolder(view)
    //endregion

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        /**
         * FastAdapter's base binding runs first. Every lookup is nullable, so a layout without a
         * given view is simply skipped.
         */
        super.bindView(holder, payloads)
        holder.itemView.findTypedViewOrNull<ImageView>(2131362512)?.loadCasterImage(thumbnailUrl)
        holder.itemView.findTypedViewOrNull<TextView>(2131362990)?.text = episodeName
        /**
         * This view is hidden on every bind.
         */
        holder.itemView.findTypedViewOrNull<TextView>(2131362827)?.hide()
        holder.itemView.findTypedViewOrNull<TextView>(2131361928)?.text = displayBroadcastDate
        /**
         * A missing play time is shown as zero seconds.
         */
        holder.itemView.findTypedViewOrNull<TextView>(2131361929)?.text = formatSeconds(playTime ?: 0)
        updateTimeBar(id, holder.itemView.findTypedViewOrNull<DefaultTimeBar>(2131362133))
        holder.binding.cancelRefresh()
        holder.binding.updateEpisode(this)
        // Paid badge only for logged-out users on paid content
        holder.itemView.findViewOrNull(2131362430)?.setVisibleOrGone(!isLoggedIn() && paidFlag == "1")
        /**
         * Shown only when sponsored is exactly 1.
         */
        holder.itemView.findViewOrNull(2131362900)?.setVisibleOrGone(sponsored == 1)
    }

    @SerializedName("favoriteAble")
    var favoriteAble : Int = 0

    @SerializedName("eventFlg")
    var eventFlg : Int = 0
        private set

    @SerializedName("followFlg")
    var followFlg : Int = 0
        private set

    @SerializedName("sponsored")
    var sponsored : Int = 0

    @SerializedName("bffLiveStreamFlg")
    private var bffLiveStreamFlg :Int = 0

    @SerializedName("enableChat")
    var enableChat :Int = 0
        private set

    @SerializedName("nmsPremiumTitle")
    var nmsPremiumTitle :String? = null

    @SerializedName("nmsPremiumImageUrl")
    var nmsPremiumImageUrl :String? = null

    @SerializedName("banner_data")
    var bannerData :List<LiveProgramDetailEntity.BannerData>? = null

    /**
     * Has no SerializedName, so Gson reads and writes it under the field name itself.
     */
    var isWatched: Boolean = false

    /**
     * All four checks must pass. They run left to right and stop at the first false one, so a
     * logged-out user never reaches the context query.
     */
    fun canPlay(context: Context): Boolean = isLoggedIn() && isAvailable() && context.supportsPictureInPicture() && isPinpSetting()

    fun isDvr(): Boolean = dvr == 2

    /** The keys a queued playback is kept under: the program's id and its regular program's id. */
    val programKey: String? get() = programId?.toString()
    val channelKey: String? get() = regularProgramId?.toString()

    /**
     * Both must hold: the isLive flag and a liveState of 2.
     */
    fun isOnAirLive(): Boolean = isLive &&  liveState == 2

    fun isDownloadable(): Boolean = downloadable == 1

    /** Paid flag "1". */
    fun isPaidContent(): Boolean = paidFlag == "1"

    /** Display date and time, preferring the display fields when they are not blank. */
    val displayBroadcastDate: String
        get() {
            // A null or blank display date falls back to broadcastDate. If both are null, null
            // goes on to the formatter.
            val broadcastDate = broadcastDateDisp
                ?.takeIf { it.isNotBlank() } ?: broadcastDate
            val broadcastTime = broadcastTimeDisp
                ?.takeIf { it.isNotBlank() } ?: broadcastTime
            return formatBroadcastDateTime(broadcastDate, broadcastTime)
        }

    fun isAvailable(): Boolean {
            // Free content ("0") is always available, paid content ("1") needs a login, and rental
            // content ("2") needs a membership. A null or any other flag value gives false.
            return (isFree() || (isPaidContent() && isLoggedIn())||  (isRental() && isMemberShip()));
    }

    fun getDisplayLabel(): String {
        val date = broadcastDateDisp?.takeIf { it.isNotBlank() } ?: broadcastDate
        val time = broadcastTimeDisp?.takeIf { it.isNotBlank() } ?: broadcastTime
        val week = broadcastWeekDisp?.takeIf { it.isNotBlank() } ?: broadcastWeek
        // Uses the same blank fallback as displayBroadcastDate, with no separators except the
        // parentheses. Date D, week W and time T give "D(W)T", and a null part prints as the text
        // null.
        return "$date($week)$time"
    }

    override fun toString(): String {
        // Serializes every field through a new Gson instance on each call, private ones included.
        return Gson().toJson(this)
    }

    fun isFree(): Boolean = paidFlag == "0"
    fun isRental(): Boolean = paidFlag == "2"

    /**
     * Copies the fields of an episode detail into this item.
     */
    fun bindEpisodeDetail(entity: EpisodeDetail): EpisodeView {
        // Follows the same rule as copyFrom, where a play type of 0 leaves the current one in
        // place. Several source fields have other names here: header becomes metadata,
        // downloadFlag becomes downloadable, movieUrl becomes streamingUrl and favoriteFlg becomes
        // favoriteAble.
        this.id = entity.episodeId
        if(!(entity.episodePlayType == 0)) {
            this.episodePlayType = entity.episodePlayType
        }
        this.nextEpisodeId = entity.nextEpisodeId
        this.nextEpisodePlayType = entity.nextEpisodePlayType
        this.prevEpisodeId = entity.prevEpisodeId
        this.prevEpisodePlayType = entity.prevEpisodePlayType
        this.episodeName = entity.episodeName
        this.broadcastDate = entity.broadcastDate
        this.broadcastWeek = entity.broadcastWeek
        this.broadcastTime = entity.broadcastTime
        this.broadcastDateDisp = entity.broadcastDateDisp
        this.broadcastWeekDisp = entity.broadcastWeekDisp
        this.broadcastTimeDisp = entity.broadcastTimeDisp
        this.paidFlag = entity.paidFlag
        this.downloadable = entity.downloadFlag
        this.playTime = entity.playTime
        this.thumbnailUrl = entity.thumbnailUrl
        this.metadata = entity.header

        this.programId = entity.programId
        this.programName = entity.programName
        this.programFolder = entity.programFolder
        this.programLogoUrl = entity.logoUrlDetail
        this.webUrl = entity.webpageUrl
        this.cornerId = entity.cornerId

        this.streamingUrl = entity.movieUrl ?: ""
        this.favoriteAble = entity.favoriteFlg
        this.eventFlg = entity.eventFlg
        this.followFlg = entity.followFlg
        this.sponsored = entity.sponsored

        return this
    }

    /**
     * Copies the fields of a live episode into this item.
     */
    fun bindLiveEpisode(entity: LiveProgramDetailEntity.LiveEpisode): EpisodeView {
        // Sets only the live-relevant fields. The play type, the next and previous ids, playTime,
        // downloadable, sponsored and isLive are left as they were.
        this.id = entity.liveEpisodeId
        this.episodeName = entity.liveEpisodeName
        this.thumbnailUrl = entity.thumbnailUrl
        this.broadcastDate = entity.liveDate
        this.broadcastWeek = entity.liveWeek
        this.broadcastTime = entity.liveTime
        this.metadata = entity.liveText

        this.paidFlag = entity.paidFlag
        this.programId = entity.liveProgramId
        this.regularProgramId = entity.liveRegularProgramId
        this.programName = entity.liveProgramName
        // The live program code is stored in programFolder.
        this.programFolder = entity.liveProgramCode
        this.programLogoUrl = entity.logoUrlDetail

        this.liveState = entity.liveStatus
        this.dvr = entity.dvr
        this.webUrl = entity.webpageUrl
        this.enableChat = entity.enableChat
        this.bffLiveStreamFlg = entity.bffLiveStreamFlg
        this.liveStartTime = entity.liveStartTime ?: ""
        // The stream address is built from the movie URL and the forced start and end times, not
        // copied directly.
        this.streamingUrl = buildRangeUrl(
            entity.movieUrl,
            entity.forceStartTime,
            entity.forceEndTime
        )

        return this
    }

    @SerializedName("formatPlayTime")
    var formatPlayTime: String? = null


    /**
     * Returns true only if the user is logged in and the tracked download
     * for this episode has state 3.
     */
    fun isDownloadComplete(downloadTracker: DownloadTracker): Boolean {
        // The login check comes first, so logged-out users never reach the tracker lookup.
        if (!isLoggedIn()) return false
        val download = downloadTracker.getDownload2(id) ?: return false
        return download.state == 3
    }

    /**
     * Returns true if the play limit counted from the tracked download date has passed.
     */
    fun isPastDownloadWindow(downloadTracker: DownloadTracker): Boolean {
        // Uses this instance's downloadPlayLimit. If no download is tracked under this id, the
        // window counts from the epoch, so the expiry is long past unless the limit is very large.
        val expiry = getExpiryCalendar(downloadTracker.getDownload2(id)?.startTimeMs ?: 0L)
        return Calendar.getInstance().after(expiry)
    }

    /**
     * Collects the downloaded episodes from the download tracker and from the
     * download file database.
     */
    private fun loadEpisodes(downloadTracker: DownloadTracker, ctx: Context): MutableList<EpisodeView> {
        // Tracked downloads, skipping those in state 5
        val list = downloadTracker.downloadList
            .filter { it.state != 5 }
            .map { download ->
                getDownloadedEpisode(download).apply {
                    // Stamped here so the expiry helpers have a start time for each tracked
                    // episode.
                    downloadDate = download.startTimeMs
                }
            }
            .toMutableList()

        // Rows stored in the download file database
        val fileDao = DownloadFileDao(ctx)
        val rows = fileDao.queryByTxid(fileDao.sha256OfObject())
        if (rows.isNotEmpty()) {
            list.addAll(rows.map { row ->
                EpisodeView().apply {
                    // A row without an episode id throws. A non-numeric id, program id, sponsored
                    // flag or play type throws NumberFormatException from toInt.
                    id               = (row["_episode_id"] ?: throw IllegalStateException("")).toInt()
                    episodeName     = row["_episode_name"]
                    // A missing program id becomes 0.
                    programId            = (row["_program_id"] ?: "0").toInt()
                    programName   = row["_program_name"]
                    metadata         = row["_header"]
                    formatPlayTime   = row["_play_time"]
                    broadcastDate   = row["_broadcast_date"]
                    broadcastWeek   = row["_broadcast_week"]
                    broadcastTime   = row["_broadcast_time"]
                    paidFlag        = row["_paid_Flag"]
                    sponsored        = (row["_sponsored_Flag"] ?: "0").toInt()
                    episodePlayType= (row["_episode_play_type"] ?: "0").toInt()
                    // A completion value of -1 marks the row expired and is the only case that
                    // keeps the stored thumbnail. Any other value, including a missing or
                    // unparsable one, is treated as a V3 download.
                    if(row["_download_complete"]?.toInt() == -1) {
                        isDownloadExpired = true
                        thumbnailUrl = row["_thumbnail_url"]
                    }
                    else {
                        isDownloadV3 = true
                    }
                }
            })
        }

        return list
    }

    fun hasDownloadedEpisode(downloadTracker: DownloadTracker, ctx: Context): Boolean {
        // The whole list is rebuilt on every call. When the tracker and the database both hold
        // this id, the tracker's entry is found first. Returns false when no entry matches.
        val episode = loadEpisodes(downloadTracker, ctx).firstOrNull { it.id == this.id } ?: return false
        // True when either the play window has passed or the database row was marked expired.
        return episode.isPastDownloadWindow(downloadTracker) || episode.isDownloadExpired
    }
}
