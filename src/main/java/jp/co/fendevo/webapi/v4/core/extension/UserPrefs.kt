/*
 * Keeps app settings, login state, playback resume points, search state and notice ids in the one
 * SharedPreferences instance held by AndroidApplication.preferences, exposed as extension
 * functions on Any so any class can call them. Reads go through getPreferences with a default for
 * each key. Each write takes a fresh editor from getPreferencesEditor and applies it, so the
 * change reaches disk asynchronously but later reads in the process see it at once. Lists are
 * stored as Gson JSON strings and parsed back with TypeToken types. Resume points are kept per
 * object id as a position and duration pair, which getResumePosition and updateTimeBar trim near
 * both ends.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Base64
import androidx.media3.common.Player
import androidx.media3.ui.DefaultTimeBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import jp.co.fendevo.webapi.v4.AndroidApplication

/**
 * Reads WIDGET_LIST_CALL_STATUS with a default of false. isWidgetListCallActive,
 * isWidgetListCallOngoing and isWidgetListCallPending read this same key, and every widget-list
 * setter in this file writes it, so all of them share one flag.
 */
fun Any.isWidgetListCallStatus(): Boolean {
    return getPreferences().getBoolean(
        "WIDGET_LIST_CALL_STATUS",
        false
    )
}

fun Any.setChatUserId(chatUserId: String?) {
    getPreferencesEditor().putString("CHAT_USER_ID", chatUserId).apply()
}

fun Any.isWidgetListCallActive(): Boolean {
    return getPreferences().getBoolean(
        "WIDGET_LIST_CALL_STATUS",
        false
    )
}

fun Any.setNoticeCloseListIds(data: List<*>) {
    // Stored as a JSON array that getNoticeCloseListIds parses back as Int values.
    getPreferencesEditor().putString("NOTICE_CLOSE_LIST_ID", Gson().toJson(data)).apply()
}

/**
 * Returns null rather than an empty list when no notice list was ever saved; isNotNoticeListed and
 * isNoticeListChanged both rely on that null.
 */
fun Any.getNoticeListIds(): List<Int>? {
    val json =
        getPreferences().getString("NOTICE_LIST_ID", null) ?: return null
    return Gson().fromJson(
        json,
        object : TypeToken<List<Int>>() {}.type
    )
}

fun Any.setDownloadFragment(downloadFragment: Boolean) {
    getPreferencesEditor().putBoolean("DOWNLOAD_FRAGMENT", downloadFragment).apply()
}

fun Any.getPpid(): String? {
    // A logged-out user gets an empty string, whatever PPID is still stored.
    if (!isLoggedIn()) return ""
    return getPreferences().getString("PPID", "")
}

/**
 * The index is not range-checked here; getDevEnvironmentIndex checks it against the registry on
 * every read.
 */
fun Any.setDevEnvironmentIndex(index: Int) {
    getPreferencesEditor().putInt("DEV_ENVIRONMENT_INDEX", index).apply()
}

fun Any.getQualityPlay(): Int {
    return getPreferences().getInt("QUALITY_PLAY", 4)
}

fun Any.setFirstRunNavigation(firstRunNavigation: Boolean) {
    getPreferencesEditor().putBoolean("FIRST_RUN_NAVIGATION", firstRunNavigation).apply()
}

fun Any.getQualityPlayLive(): Int {
    return getPreferences().getInt("QUALITY_PLAY_LIVE", 4)
}

fun Any.setSearchHistory(data: List<*>?) {
    // Gson writes a null list as the JSON text null, so after that hasSearchHistory reports true
    // while getSearchHistory yields an empty list.
    getPreferencesEditor().putString("SEARCH_HISTORY", Gson().toJson(data)).apply()
}

// Positions within 10 seconds of the start or the end count as no resume position.
fun Any.getResumePosition(objectId: Int): Long {
    val (current, duration) = getResumeCurrentAndDuration(objectId)
    // With a duration of 600000, current 5000 gives 0, current 60000 gives 60000, and current
    // 595000 gives 0 because it is not below 590000. With no saved entry, current is 0 and
    // duration is 1, so the result is 0.
    return if (current <= 10000L || current >= duration - 10000L) 0
    else current
}

fun Any.saveInAppId(userIdInapp: String?) {
    logInfoMessage("saveInAppId == $userIdInapp")
    logInfoMessage("saveInAppId == ${getInappUserId()}")
    // Only the first id is kept. Once a non-empty in-app id is stored, later calls change nothing.
    if (getInappUserId().isNullOrEmpty())
        getPreferencesEditor().putString("user_id_inapp", userIdInapp).apply()
}

/**
 * Returns a two-element list of position then duration, which callers destructure. A missing entry
 * yields 0 and 1.
 */
fun Any.getResumeCurrentAndDuration(objectId: Int): List<Long> {
    val current =
        getPreferences().getLong("RESUME_CURRENT_$objectId", 0L)
    val duration =
        getPreferences().getLong("RESUME_DURATION_$objectId", 1L)
    return listOf(current, duration)
}

fun Any.saveLoginAvatar(bitmap: Bitmap?) {
    val byteArrayOutputStream = ByteArrayOutputStream()
    // With a null bitmap nothing is written to the stream, so an empty string is stored. The
    // quality value has no effect for PNG, which is lossless.
    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
    getPreferencesEditor().putString(
        "LOGIN_AVATAR_BITMAP",
        Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
    ).apply()
}

fun Any.getSearchProgramIds(): ArrayList<Int?>? {
    val json =
        getPreferences().getString("SEARCH_PROGRAM_ID", null) ?: return null
    return Gson().fromJson(
        json,
        object : TypeToken<ArrayList<Int?>>() {}.type
    )
}

/**
 * The JvmName is needed because this function and the extension above would otherwise both compile
 * to a static getSearchProgramIds(Object) in the same file class.
 */
@JvmName("getSearchProgramIdsOf")
fun getSearchProgramIds(owner: Any): ArrayList<Int?>? = owner.getSearchProgramIds()

fun Any.setCheckLoginFirstTime(firstTimeCheckLogin: Boolean) {
    getPreferencesEditor().putBoolean("CHECK_LOGIN_FIRST_TIME", firstTimeCheckLogin)
        .apply()
}

fun Any.getSearchSort(): String? {
    return getPreferences().getString("SEARCH_SORT", "desc")
}

fun Any.saveLoginToken(token: String?) {
    // The comparison must run before the write; after the write the stored token would already
    // equal the new one.
    if (isTokenChanged(token)) {
        AndroidApplication.instance?.updateAllWidgets()
    }
    getPreferencesEditor().putString("ACCESS_TOKEN_V4", token).apply()
    // apply updates the in-memory values before it returns, so this log already reflects the new
    // token.
    logInfoMessage(
        "IAP acc",
        "saveLoginToken ${isLoggedIn()}"
    )
}

fun Any.getSearchSortType(): String? {
    return getPreferences().getString("SEARCH_SORT_TYPE", "date")
}

fun Any.setUserId(userId: String?) {
    getPreferencesEditor().putString("user_id", userId).apply()
}

fun Any.getLoginToken(): String? {
    return getPreferences().getString("ACCESS_TOKEN_V4", null)
}

fun Any.setMaintainMessage(maintainMessage: String?) {
    getPreferencesEditor().putString("MAINTAIN_MESSAGE", maintainMessage).apply()
}

fun Any.getUuid(): String? {
    return getPreferences().getString("uuid", "")
}

fun Any.setMaintainMode(maintain: Boolean) {
    getPreferencesEditor().putBoolean("MAINTAIN_MODE", maintain).apply()
}

fun Any.getChatUserName(): String? {
    return getPreferences().getString("CHAT_USER_NAME", null)
}

fun Any.setNoticeListIds(data: List<*>) {
    getPreferencesEditor().putString("NOTICE_LIST_ID", Gson().toJson(data)).apply()
}

fun Any.getWidgetLastCallApi(): Long {
    return getPreferences().getLong("WIDGET_LAST_CALL_API", 0)
}

fun Any.setPpid(ppid: String?) {
    getPreferencesEditor().putString("PPID", ppid).apply()
}

fun Any.isNoticeListChanged(data: List<*>): Boolean {
    // Compares string forms, for example [1, 2] against [1, 2]. When nothing is saved, the text
    // null never matches a list, so the result is true.
    return getNoticeListIds().toString() != data.toString()
}

fun Any.setPinpSetting(pinpSetting: Boolean) {
    getPreferencesEditor().putBoolean("PINP_SETTING", pinpSetting).apply()
}

fun Any.hasSearchHistory(): Boolean {
    return getPreferences().getString("SEARCH_HISTORY", null) != null
}

fun Any.setAutoContinuePlayable(autoContinuePlayable: Boolean) {
    getPreferencesEditor().putBoolean("AUTO_CONTINUE_PLAYABLE", autoContinuePlayable)
        .apply()
}

fun Any.getDevEnvironmentIndex(): Int {
    val index = getPreferences().getInt(
        "DEV_ENVIRONMENT_INDEX",
        1
    )
    // An index at or past the registry size falls back to 1. With three environments, a stored 5
    // reads back as 1. A negative index is passed through unchanged.
    return if (index < environment.EnvironmentRegistry.getEnvironments().size) {
        index
    } else {
        1
    }
}

fun Any.setProgramList(data: List<*>?) {
    getPreferencesEditor().putString("PROGRAM_LIST", Gson().toJson(data)).apply()
}

fun Any.isAutoContinuePlayback(): Boolean {
    return getPreferences().getBoolean("AUTO_CONTINUE_PLAYBACK", true)
}

fun Any.setQualityPlay(qualityPlay: Int) {
    getPreferencesEditor().putInt("QUALITY_PLAY", qualityPlay).apply()
}

fun Any.isAutoPlayWhenStart(): Boolean {
    return getPreferences().getBoolean("AUTO_PLAY_WHEN_START", true)
}

fun Any.setQualityPlayLive(qualityPlay: Int) {
    getPreferencesEditor().putInt("QUALITY_PLAY_LIVE", qualityPlay).apply()
}

fun Any.isBitrateAutoDownload(): Boolean {
    return getPreferences().getBoolean("BITRATE_AUTO_DOWNLOAD", true)
}

fun Any.saveResumePosition(objectId: Int?, player: Player?) {
    if (objectId == null || player == null) return

    // Both values are read from the player at this moment, in milliseconds, and stored as they
    // are.
    val currentPosition = player.currentPosition
    val duration = player.duration

    // Each key is written with its own editor and apply, so the two are not committed as one unit.
    getPreferencesEditor().putLong("RESUME_CURRENT_$objectId", currentPosition).apply()
    getPreferencesEditor().putLong("RESUME_DURATION_$objectId", duration).apply()
}

fun Any.isShowWarningPlayBackground(): Boolean {
    return getPreferences().getBoolean("SHOW_WARNING_PLAY_BACKGROUND", true)
}

fun Any.setSearchProgramIds(data: ArrayList<*>?) {
    getPreferencesEditor().putString("SEARCH_PROGRAM_ID", Gson().toJson(data)).apply()
}

fun Any.isNoticeClosed(id: Int): Boolean {
    // Returns false when no closed list is saved, because getNoticeCloseListIds then returns an
    // empty list.
    return getNoticeCloseListIds().contains(id)
}

fun Any.setSearchSort(sort: String) {
    getPreferencesEditor().putString("SEARCH_SORT", sort).apply()
}

fun Any.isWifiOnly(): Boolean {
    return getPreferences().getBoolean("WIFI_ONLY", true)
}

fun Any.setSearchSortType(sortType: String) {
    getPreferencesEditor().putString("SEARCH_SORT_TYPE", sortType).apply()
}

fun Any.isCheckedDownload(): Boolean {
    return getPreferences().getBoolean("CHECKED_DOWNLOAD", false)
}

fun Any.setStreamingWifiOnly(high: Boolean) {
    getPreferencesEditor().putBoolean("STREAMING_WIFI_ONLY", high).apply()
}

fun Any.isFirstRunNavigation(): Boolean {
    return getPreferences().getBoolean("FIRST_RUN_NAVIGATION", true)
}

fun Any.setChatUserName(chatUserName: String?) {
    getPreferencesEditor().putString("CHAT_USER_NAME", chatUserName).apply()
}

fun Any.isTokenChanged(newToken: String?): Boolean {
    // Kotlin's String?.equals treats a null receiver as equal only to null. Passing null therefore
    // returns true exactly when a token is stored. An empty string and a missing token count as
    // different.
    return !newToken.equals(getLoginToken(), ignoreCase = false)
}

fun Any.isCheckLoginFirstTime(): Boolean {
    return getPreferences().getBoolean("CHECK_LOGIN_FIRST_TIME", true)
}

fun Any.setWifiOnly(wifiOnly: Boolean) {
    getPreferencesEditor().putBoolean("WIFI_ONLY", wifiOnly).apply()
}

fun Any.updateTimeBar(objectId: Int, view: DefaultTimeBar?) {
    val (current, duration) = getResumeCurrentAndDuration(objectId)
    var currentPosition = current
    val durationTime = duration
    // Positions up to 10 seconds are treated as not started, so the bar is hidden. A stored 8000
    // hides it.
    if (currentPosition <= 10000L) {
        currentPosition = 0L
    }

    if (currentPosition == 0L) {
        view?.hide()
    } else {
        // Near the end the bar is shown as full. With a duration of 600000 and a position of
        // 595000, the position becomes 600000.
        if (currentPosition >= durationTime - 10000L) {
            currentPosition = durationTime
        }
        view?.setPosition(currentPosition)
        view?.setDuration(durationTime)
        view?.show()
    }
}

fun Any.isFirstOpenApp(): Boolean? {
    return getPreferences().getBoolean("FIRST_OPEN_APP", true)
}

fun Any.setBackgroundStatus(isBackground: Boolean) {
    getPreferencesEditor().putBoolean("BACKGROUND_STATUS", isBackground).apply()
}

fun Any.clearLoginState() {
    // Clears the token first, which also refreshes widgets if a token was present. It then resets
    // the member flag, the user id and the membership value.
    clearLoginToken()
    setMobileMember(false)
    // The user id becomes an empty string rather than being removed, so getUserId afterwards
    // returns an empty string, not null.
    setUserId("")
    setMemberShip(0)

    logInfoMessage("IAP acc", "clearLoginStateData")
}

fun Any.isLoggedIn(): Boolean {
    return !getLoginToken().isNullOrEmpty()
}

fun Any.setCheckedDownload(downloadCheckBox: Boolean) {
    getPreferencesEditor().putBoolean("CHECKED_DOWNLOAD", downloadCheckBox).apply()
}

fun Any.clearLoginToken() {
    // Widgets are refreshed only when a token was stored, since isTokenChanged(null) is true only
    // then.
    if (isTokenChanged(null)) {
        AndroidApplication.instance?.updateAllWidgets()
    }
    getPreferencesEditor().remove("ACCESS_TOKEN_V4").apply()
    // After the remove is applied, getLoginToken returns null, so this logs null.
    logInfoMessage(
        "IAP acc",
        "clearLoginToken ${getLoginToken()}"
    )
}

fun Any.isMaintainMode(): Boolean {
    return getPreferences().getBoolean("MAINTAIN_MODE", false)
}

fun Any.setFirstOpenApp(firstOpenApp: Boolean) {
    getPreferencesEditor().putBoolean("FIRST_OPEN_APP", firstOpenApp).apply()
}

fun Any.clearSearchProgramIds() {
    getPreferencesEditor().remove("SEARCH_PROGRAM_ID").apply()
}

fun Any.isMobileMember(): Boolean {
    return getPreferences().getBoolean("mobile_member", false)
}

fun Any.setImageCacheClear(currentTime: String) {
    getPreferencesEditor().putString("IMAGE_CACHE_CLEAR", currentTime).apply()
}

fun Any.clearSearchSort() {
    getPreferencesEditor().remove("SEARCH_SORT").apply()
}

fun Any.isNotNoticeListed(id: Int): Boolean {
    // Returns true when no notice list is saved, as well as when the id is absent from a saved
    // list.
    return !(getNoticeListIds()?.contains(id) ?: false)
}

fun Any.setMobileMember(value: Boolean) {
    getPreferencesEditor().putBoolean("mobile_member", value).apply()
    logInfoMessage(
        "IAP acc",
        "setIsMobileMember ${isMobileMember()}"
    )
}

fun Any.clearSearchSortType() {
    getPreferencesEditor().remove("SEARCH_SORT_TYPE").apply()
}

fun Any.isPremiumMembership(): Boolean {
    // True only when the stored type string is exactly "6" or "7". A missing or empty value is
    // never premium.
    return getPreferences().getString("MEMBERSHIP_TYPE", "") == "6"
            || getPreferences().getString("MEMBERSHIP_TYPE", "") == "7"
}

fun Any.isPremiumMember(): Boolean = isPremiumMembership()

fun Any.setWidgetListCallStatus(widgetListCallStatus: Boolean) {
    getPreferencesEditor().putBoolean("WIDGET_LIST_CALL_STATUS", widgetListCallStatus)
        .apply()
}

fun Any.clearChangeSpeedLive() {
    getPreferencesEditor().remove("CHANGE_SPEED_LIVE").apply()
}

fun Any.isPinpSetting(): Boolean {
    return getPreferences().getBoolean("PINP_SETTING", true)
}

fun Any.setWidgetListCallActive(state: Boolean) {
    getPreferencesEditor().putBoolean("WIDGET_LIST_CALL_STATUS", state).apply()
}

fun Any.addNoticeClosed(objectId: Int) {
    // The id is appended without a presence check, so repeated calls store it more than once.
    // isNoticeClosed still gives the same answer.
    val data = getNoticeCloseListIds().toMutableList()
    data.add(objectId)
    setNoticeCloseListIds(data)
}

fun Any.isAutoPlayNextBackground(): Boolean {
    return getPreferences().getBoolean("AUTO_PLAY_NEXT_BACKGROUND", false)
}

fun Any.setWidgetListCallStatusFlag(checked: Boolean) {
    getPreferencesEditor().putBoolean("WIDGET_LIST_CALL_STATUS", checked).apply()
}

fun Any.getAutoDownloadSort(): String {
    return getPreferences().getString("AUTO_DOWNLOAD_SORT", "").toString()
}

fun Any.isAutoContinuePlayable(): Boolean {
    return getPreferences().getBoolean("AUTO_CONTINUE_PLAYABLE", true)
}

fun Any.setWidgetListCallOngoing(state: Boolean) {
    getPreferencesEditor().putBoolean("WIDGET_LIST_CALL_STATUS", state).apply()
}

fun Any.isBackgroundStatus(): Boolean? {
    return getPreferences().getBoolean("BACKGROUND_STATUS", true)
}

fun Any.isMemberShip(): Boolean {
    return getPreferences().getInt("MEMBER_SHIP", 0) == 1
}

fun Any.setMembershipType(membershipType: String?) {
    // A null type is stored as an empty string, which isPremiumMembership treats as non-premium.
    getPreferencesEditor().putString("MEMBERSHIP_TYPE", membershipType ?: "").apply()
}

fun Any.getBackgroundTime(): Long {
    return getPreferences().getLong("BACKGROUND_TIME", 0)
}

fun Any.shouldShowWarning(): Boolean {
    return getPreferences().getBoolean("SHOULD_SHOW_WARNING", false)
}

fun Any.setAutoPlayNextBackground(isPremiumAutoPlay: Boolean) {
    getPreferencesEditor().putBoolean("AUTO_PLAY_NEXT_BACKGROUND", isPremiumAutoPlay).apply()
}

fun Any.getBitrateSelection(): Int {
    return getPreferences().getInt(
        "BITRATE_SELECTION",
        0
    )
}

/** The bitrate selection read and written as a property. */
var Any.bitrateSelection: Int
    /**
     * JvmName gives Java callers distinct accessor names that do not clash with
     * getBitrateSelection and setBitrateSelection.
     */
    @JvmName("bitrateSelectionOf") get() = getBitrateSelection()
    @JvmName("setBitrateSelectionOf") set(value) = setBitrateSelection(value)

fun Any.isStreamingWifiOnly(): Boolean {
    return getPreferences().getBoolean("STREAMING_WIFI_ONLY", false)
}

fun Any.setMemberShip(memberShip: Int?) {
    // A null value is stored as 0. isMemberShip is true only for a stored 1.
    getPreferencesEditor().putInt("MEMBER_SHIP", memberShip ?: 0).apply()
}

fun Any.getQualityLabel(): String {
    // Maps selections 0, 1 and 2 to three fixed labels. Any other value, including a negative one,
    // gives an empty string.
    return when (getBitrateSelection()) {
        0 -> {
            "高"
        }
        1 -> {
            "中"
        }
        2 -> {
            "低"
        }
        else -> {
            ""
        }
    }
}

fun Any.isTestDownloadError(): Boolean {
    return getPreferences().getBoolean("TEST_DOWNLOAD_ERROR", false)
}

fun Any.setShouldShowWarning(bool: Boolean) {
    getPreferencesEditor().putBoolean("SHOULD_SHOW_WARNING", bool).apply()
}

fun Any.getChangeSpeed(): Float {
    return getPreferences().getFloat(
        "CHANGE_SPEED",
        1.0f
    )
}

/**
 * Every read in this file goes through here, so all keys live in the single application-wide
 * preferences file.
 */
fun Any.getPreferences(): SharedPreferences {
    return AndroidApplication.preferences
}

fun Any.setUuid(uuid: String?) {
    getPreferencesEditor().putString("uuid", uuid).apply()
}

fun Any.getChangeSpeedLive(): Float {
    return getPreferences().getFloat("CHANGE_SPEED_LIVE", 1.0f)
}

fun Any.getPreferencesEditor(): SharedPreferences.Editor {
    // Each call returns a new editor, so every setter commits only its own change through apply.
    return AndroidApplication.preferences.edit()
}

fun Any.setWidgetLastCallApi(currentTime: Long) {
    getPreferencesEditor().putLong("WIDGET_LAST_CALL_API", currentTime).apply()
}

fun Any.getChatUserId(): String? {
    return getPreferences().getString("CHAT_USER_ID", null)
}

fun Any.setAutoDownloadSort(auto: String) {
    getPreferencesEditor().putString("AUTO_DOWNLOAD_SORT", auto).apply()
}

fun Any.getNoticeCloseListIds(): List<Int> {
    // When nothing is saved, an empty list is returned, so callers never see null.
    val savedData = getPreferences().getString("NOTICE_CLOSE_LIST_ID", null)
        ?: return emptyList()
    val listType = object : TypeToken<List<Int>>() {}.type
    return Gson().fromJson(savedData, listType)
}

fun Any.setAutoContinuePlayback(isAutoPlay: Boolean) {
    getPreferencesEditor().putBoolean("AUTO_CONTINUE_PLAYBACK", isAutoPlay).apply()
}

fun Any.getImageCacheClear(): String {
    return getPreferences().getString("IMAGE_CACHE_CLEAR", "").toString()
}

fun Any.setAutoPlayWhenStart(isPremiumAutoPlay: Boolean) {
    getPreferencesEditor().putBoolean("AUTO_PLAY_WHEN_START", isPremiumAutoPlay).apply()
}

fun Any.getInappUserId(): String? {
    return getPreferences().getString("user_id_inapp", null)
}

fun Any.setBackgroundTime(currentTime: Long) {
    getPreferencesEditor().putLong("BACKGROUND_TIME", currentTime).apply()
}

fun Any.isWidgetListCallOngoing(): Boolean {
    return getPreferences().getBoolean("WIDGET_LIST_CALL_STATUS", false)
}

fun Any.setBitrateAutoDownload(high: Boolean) {
    getPreferencesEditor().putBoolean("BITRATE_AUTO_DOWNLOAD", high).apply()
}

fun Any.isWidgetListCallPending(): Boolean {
    return getPreferences().getBoolean("WIDGET_LIST_CALL_STATUS", false)
}

fun Any.setBitrateSelection(value: Int) {
    getPreferencesEditor().putInt("BITRATE_SELECTION", value).apply()
}

fun Any.getSearchHistory(): MutableList<String> {
    val savedData = getPreferences().getString("SEARCH_HISTORY", null)
    val listType = object : TypeToken<MutableList<String>>() {}.type
    // Gson returns null for null input, so a missing key gives a new empty mutable list that
    // callers can add to.
    return Gson().fromJson<MutableList<String>>(savedData, listType) ?: mutableListOf()
}

fun Any.setShowWarningPlayBackground(isChecked: Boolean) {
    getPreferencesEditor().putBoolean("SHOW_WARNING_PLAY_BACKGROUND", isChecked).apply()
}

fun Any.getLoginAvatar(): String? {
    return getPreferences().getString("LOGIN_AVATAR_BITMAP", "")
}

fun Any.setChangeDownload(isEpisodeDetail: Boolean) {
    getPreferencesEditor().putBoolean("CHANGE_DOWNLOAD", isEpisodeDetail).apply()
}

/** Whether a download changed since the episode screen last reloaded (see setChangeDownload). */
fun Any.needsReload(): Boolean {
    return getPreferences().getBoolean("CHANGE_DOWNLOAD", false)
}

fun Any.getUserId(): String? {
    return getPreferences().getString("user_id", null)
}

fun Any.setChangeSpeed(speed: Float) {
    getPreferencesEditor().putFloat("CHANGE_SPEED", speed).apply()
}

fun Any.getMaintainMessage(): String? {
    return getPreferences().getString("MAINTAIN_MESSAGE", "")
}

fun Any.setChangeSpeedLive(playSpeedText: Float) {
    getPreferencesEditor().putFloat("CHANGE_SPEED_LIVE", playSpeedText).apply()
}
