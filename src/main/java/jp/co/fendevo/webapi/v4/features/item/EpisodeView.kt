package jp.co.fendevo.webapi.v4.features.item

import adapter.BaseItem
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class EpisodeView : BaseItem<EpisodeView.ViewHolder>() {
    companion object

    @SerializedName("id")
    var id = 0

    @SerializedName("cornerId")
    var cornerId = 0
        private set

    @SerializedName("isLive")
    var isLive : Boolean = false

    @SerializedName("nextEpisodeId")
    var next_episode_id: Int? = null
        private set

    @SerializedName("nextEpisodePlayType")
    private var next_episode_play_type: Int? = null

    @SerializedName("prev_episode_id")
    var prev_episode_id: Int? = null
        private set

    @SerializedName("prev_episode_play_type")
    private var prev_episode_play_type: Int? = null

    @SerializedName("episodeName")
    var episode_name: String? = null

    @SerializedName("thumbnailUrl")
    var thumbnail_url: String? = null

    @SerializedName("programName")
    var program_name: String? = null

    @SerializedName("programFolder")
    var program_folder: String? = null
        private set

    @SerializedName("programLogoUrl")
    var program_logo_url: String? = null
        private set

    @SerializedName("broadcastDate")
    var broadcast_date: String? = null

    @SerializedName("broadcastWeek")
    var broadcast_week: String? = null

    @SerializedName("broadcastTime")
    var broadcast_time: String? = null

    @SerializedName("disp_broadcast_date")
    private var broadcast_date_disp: String? = null

    @SerializedName("disp_broadcast_week")
    private var broadcast_week_disp: String? = null

    @SerializedName("disp_broadcast_time")
    private var broadcast_time_disp: String? = null

    @SerializedName("playTime")
    var play_time: Int? = null
        private set

    @SerializedName("metadata")
    var metadata: String? = null

    @SerializedName("paidFlag")
    var paid_flag: String? = null

    @SerializedName("episodePlayType")
    var episode_play_type: Int? = null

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

    @SerializedName("downloadDate")
    var downloadDate: Long = 0L


    @SerializedName("downloadPlayLimit")
    var downloadPlayLimit: Int = 0
    @SerializedName("isDownloadExpired")
    var isDownloadExpired : Boolean = false
    @SerializedName("isDownloadV3")
    var isDownloadV3: Boolean = false

    /**
     * Adds downloadPlayLimit days to the download time in the default time zone. Calendar.add
     * carries into the next month or year, so a limit of 7 from 10:00 expires at 10:00 seven days
     * later.
     */
    private fun getExpiryCalendar(downloadDate: Long = this.downloadDate): Calendar {
        val expiry = Calendar.getInstance()
        expiry.timeInMillis = downloadDate
        expiry.add(Calendar.DAY_OF_YEAR, downloadPlayLimit)
        return expiry
    }

    fun getExpiryText(): String {
        // No year is shown, and the default locale is used.
        val fmt = SimpleDateFormat("MM.dd HH:mm", Locale.getDefault())
        return fmt.format(getExpiryCalendar().time)
    }

    // -------------------------------------------------------------------------
    // getBroadcastLabel – broadcast date and time followed by the scheduled-delivery note
    // -------------------------------------------------------------------------

    fun getBroadcastLabel(): String {
        // broadcast_date must be non-null and hold at least three slash-separated parts (year,
        // month, day); otherwise this throws.
        val parts = broadcast_date!!.split("/")
        val year = parts[0]; val month = parts[1]; val day = parts[2]
        // Keeps the first three characters, so "21:30" becomes "21:". A null time is printed as
        // the text null.
        val timeStr = broadcast_time?.take(3)
        return "$year" + "年" + "$month" + "月" + "$day" + "日" + " $timeStr" + "から配信予定"
    }

    // -------------------------------------------------------------------------
    // applyLinks – wrap URLs in the TextView's metadata text
    // -------------------------------------------------------------------------

    fun applyLinks(textView: AppCompatTextView) {
        textView.text = metadata
        // Text is assigned first because Linkify scans the view's current text. The last character
        // class excludes . , ; : ! ' ( ) [ ], so trailing sentence punctuation stays outside the
        // link. A null scheme list uses the matched text as the URL.
        Linkify.addLinks(
            textView,
            Pattern.compile(
                "(https?|bod-app|android-app)://[-a-zA-Z0-9]+[-a-zA-Z0-9+&*@#$/%?=~_|!:',.;()\\[\\]]*[-a-zA-Z0-9+&*@#$/%?=~_|]"
            ),
            null,
        )
    }


    /**
     * Fields not assigned here keep their current values, including isLive, liveState, dvr,
     * regularProgramId and the download fields. Returns this for chaining.
     */
    fun copyFrom(entity: EpisodeView): EpisodeView {
        id = entity.id
        // A source type of 0 never overwrites the current value, but null does, since null != 0 is
        // true.
        if (entity.episode_play_type != 0)
            episode_play_type = entity.episode_play_type
        next_episode_id = entity.next_episode_id
        next_episode_play_type = entity.next_episode_play_type
        prev_episode_id = entity.prev_episode_id
        prev_episode_play_type = entity.prev_episode_play_type
        episode_name = entity.episode_name
        broadcast_date = entity.broadcast_date
        broadcast_week = entity.broadcast_week
        broadcast_time = entity.broadcast_time
        broadcast_date_disp = entity.broadcast_date_disp
        broadcast_week_disp = entity.broadcast_week_disp
        broadcast_time_disp = entity.broadcast_time_disp
        paid_flag = entity.paid_flag
        downloadable = entity.downloadable
        play_time = entity.play_time
        thumbnail_url = entity.thumbnail_url
        metadata = entity.metadata
        programId = entity.programId
        program_name = entity.program_name
        program_folder = entity.program_folder
        program_logo_url = entity.program_logo_url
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
        super.bindView(holder, payloads)
        holder.itemView.findTypedViewOrNull<ImageView>(2131362512)?.loadCasterImage(thumbnail_url)
        holder.itemView.findTypedViewOrNull<TextView>(2131362990)?.text = episode_name
        /**
         * Hidden on every bind, so a recycled holder never keeps it visible.
         */
        holder.itemView.findTypedViewOrNull<TextView>(2131362827)?.hide()
        holder.itemView.findTypedViewOrNull<TextView>(2131361928)?.text = displayBroadcastDate
        /**
         * A null play time is shown as 0.
         */
        holder.itemView.findTypedViewOrNull<TextView>(2131361929)?.text = formatSeconds(play_time ?: 0)
        updateTimeBar(id, holder.itemView.findTypedViewOrNull<DefaultTimeBar>(2131362133))
        holder.itemBinder.reset()
        holder.itemBinder.bind(this)
        // Paid badge only for logged-out users on paid content
        holder.itemView.findViewOrNull(2131362430)?.setVisibleOrGone(!isLoggedIn && paid_flag == "1")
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

    var isWatched: Boolean = false

    /**
     * All four conditions must hold. An available episode still cannot play when
     * picture-in-picture is unsupported or disabled.
     */
    fun canPlay(context: Context): Boolean = isLoggedIn && isAvailable() && context.supportsPictureInPicture && isPinpSetting

    fun isDvr(): Boolean = dvr == 2

    /**
     * Needs both the live flag and state 2; a live item in any other state is not on air.
     */
    fun isOnAirLive(): Boolean = isLive &&  liveState == 2

    /**
     * Gson keeps the initializer when the key is absent, so a missing "downloadable" counts as
     * downloadable.
     */
    fun isDownloadable(): Boolean = downloadable == 1

    /** Paid flag "1". */
    fun isPaidContent(): Boolean = paid_flag == "1"

    /** Display date and time, preferring the display fields when they are not blank. */
    val displayBroadcastDate: String
        get() {
            // Blank or whitespace-only display fields fall back to the raw broadcast fields.
            val broadcastDate = broadcast_date_disp
                ?.takeIf { it.isNotBlank() } ?: broadcast_date
            val broadcastTime = broadcast_time_disp
                ?.takeIf { it.isNotBlank() } ?: broadcast_time
            return formatBroadcastDateTime(broadcastDate, broadcastTime)
        }

    /**
     * "0" is free and "1" needs a login. "2" needs membership. Null or any other flag gives false.
     */
    fun isAvailable(): Boolean {
            return (isFree() || (isPaidContent() && isLoggedIn)||  (isRental() && isMemberShip));
    }

    fun getDisplayLabel(): String {
        val date = broadcast_date_disp?.takeIf { it.isNotBlank() } ?: broadcast_date
        val time = broadcast_time_disp?.takeIf { it.isNotBlank() } ?: broadcast_time
        val week = broadcast_week_disp?.takeIf { it.isNotBlank() } ?: broadcast_week
        // No separator is placed before the time, so "D", "W", "T" yield "D(W)T". Null parts
        // appear as the text null.
        return "$date($week)$time"
    }

    override fun toString(): String {
        // Serializes every field Gson sees, including isWatched and the download fields.
        return Gson().toJson(this)
    }

    fun isFree(): Boolean = paid_flag == "0"
    fun isRental(): Boolean = paid_flag == "2"

    /**
     * Copies the fields of an episode detail into this item.
     */
    fun bindEpisodeDetail(entity: EpisodeDetail): EpisodeView {
        this.id = entity.episodeId
        // As in copyFrom, a play type of 0 keeps the current value.
        if(!(entity.episodePlayType == 0)) {
            this.episode_play_type = entity.episodePlayType
        }
        this.next_episode_id = entity.nextEpisodeId
        this.next_episode_play_type = entity.nextEpisodePlayType
        this.prev_episode_id = entity.prevEpisodeId
        this.prev_episode_play_type = entity.prevEpisodePlayType
        this.episode_name = entity.episodeName
        this.broadcast_date = entity.broadcastDate
        this.broadcast_week = entity.broadcastWeek
        this.broadcast_time = entity.broadcastTime
        this.broadcast_date_disp = entity.broadcastDateDisp
        this.broadcast_week_disp = entity.broadcastWeekDisp
        this.broadcast_time_disp = entity.broadcastTimeDisp
        this.paid_flag = entity.paidFlag
        this.downloadable = entity.downloadFlag
        this.play_time = entity.playTime
        this.thumbnail_url = entity.thumbnailUrl
        this.metadata = entity.header

        this.programId = entity.programId
        this.program_name = entity.programName
        this.program_folder = entity.programFolder
        this.program_logo_url = entity.logoUrlDetail
        this.webUrl = entity.webpageUrl
        this.cornerId = entity.cornerId

        // A null movie URL becomes empty, keeping streamingUrl non-null.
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
        this.id = entity.liveEpisodeId
        this.episode_name = entity.liveEpisodeName
        this.thumbnail_url = entity.thumbnailUrl
        this.broadcast_date = entity.liveDate
        this.broadcast_week = entity.liveWeek
        this.broadcast_time = entity.liveTime
        this.metadata = entity.liveText

        this.paid_flag = entity.paidFlag
        this.programId = entity.liveProgramId
        this.regularProgramId = entity.liveRegularProgramId
        this.program_name = entity.liveProgramName
        this.program_folder = entity.liveProgramCode
        this.program_logo_url = entity.logoUrlDetail

        this.liveState = entity.liveStatus
        this.dvr = entity.dvr
        this.webUrl = entity.webpageUrl
        this.enableChat = entity.enableChat
        this.bffLiveStreamFlg = entity.bffLiveStreamFlg
        // A null start time is stored as empty, keeping the field non-null.
        this.liveStartTime = entity.liveStartTime ?: ""
        // The stream URL is built from movieUrl together with the forced start and end times.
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
        // A logged-out user always gets false, whatever the tracker holds.
        if (!isLoggedIn) return false
        val download = downloadTracker.getDownload2(id) ?: return false
        return download.state == 3
    }

    /**
     * Returns true if the play limit counted from the tracked download date has passed.
     */
    fun isPastDownloadWindow(downloadTracker: DownloadTracker): Boolean {
        // With no tracked download, the date falls back to 0, so expiry is the epoch plus the
        // limit in days. That is long past, so an untracked episode always counts as past its
        // window.
        val expiry = getExpiryCalendar(downloadTracker.getDownload2(id)?.downloadDate ?: 0L)
        // Strictly later than expiry, so the exact expiry instant still counts as inside the
        // window.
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
                    downloadDate = download.downloadDate
                }
            }
            .toMutableList()

        // Rows stored in the download file database
        val fileDao = DownloadFileDao(ctx)
        // Rows are looked up by the value sha256OfObject derives from fileDao.
        val rows = fileDao.queryByTxid(fileDao.sha256OfObject())
        if (rows.isNotEmpty()) {
            list.addAll(rows.map { row ->
                EpisodeView().apply {
                    // A missing episode id throws; the other numeric columns default to "0". Any
                    // non-numeric text throws NumberFormatException from toInt.
                    id               = (row["_episode_id"] ?: throw IllegalStateException("")).toInt()
                    episode_name     = row["_episode_name"]
                    programId            = (row["_program_id"] ?: "0").toInt()
                    program_name   = row["_program_name"]
                    metadata         = row["_header"]
                    formatPlayTime   = row["_play_time"]
                    broadcast_date   = row["_broadcast_date"]
                    broadcast_week   = row["_broadcast_week"]
                    broadcast_time   = row["_broadcast_time"]
                    paid_flag        = row["_paid_Flag"]
                    sponsored        = (row["_sponsored_Flag"] ?: "0").toInt()
                    episode_play_type= (row["_episode_play_type"] ?: "0").toInt()
                    // Only -1 marks the row expired and keeps its thumbnail; any other value,
                    // including a missing column, marks it as a V3 download.
                    if(row["_download_complete"]?.toInt() == -1) {
                        isDownloadExpired = true
                        thumbnail_url = row["_thumbnail_url"]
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
        // Tracker entries are listed before database rows, so on a duplicate id the tracked
        // download is the one checked.
        val episode = loadEpisodes(downloadTracker, ctx).firstOrNull { it.id == this.id } ?: return false
        // True only when a matching entry exists and is expired, either past its play window or
        // marked -1 in the database; a missing entry gives false.
        return episode.isPastDownloadWindow(downloadTracker) || episode.isDownloadExpired
    }
}
