/*
 * Holds the top page API response as read by Gson: an envelope with a status, a response code and
 * an optional message, wrapping a Data object whose nested entities each map one section of the
 * JSON "data" field. Each field is bound through its SerializedName key, so renaming a Kotlin
 * property leaves the JSON mapping unchanged.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field carries Expose, so a Gson instance built to skip unexposed fields still reads and
 * writes all of them.
 */
data class TopPage(
        @Expose
        @SerializedName(value = "status")
        var status: Int,
        @Expose
        @SerializedName(value = "response_code")
        var responseCode: Int,
        @Expose
        @SerializedName(value = "message")
        var message: String?,
        @Expose
        @SerializedName(value = "data")
        var topData: Data) {

    /**
     * Gson sets these fields by reflection, so Kotlin's null checks do not run while parsing; only
     * nmsPremiumUrl is declared nullable here.
     */
    data class Data(
            @Expose
            @SerializedName(value = "nms_premium_id")
            var nmsPremiumId: Int,
            @Expose
            @SerializedName(value = "nms_premium_url")
            var nmsPremiumUrl: String?,
            @Expose
            @SerializedName(value = "notification_live")
            var notificationLive: LiveProgramEntity,
            @Expose
            @SerializedName(value = "event")
            var eventList: EventListEntity,
            @Expose
            @SerializedName(value = "special_directory")
            var specialList: SpecialListEntity,
            @Expose
            @SerializedName(value = "latest_news")
            var latestNews: LatestListEntity,
            @Expose
            @SerializedName(value = "latest_program")
            var latestProgram: ProgramTopPage,
            @Expose
            @SerializedName(value = "serialize_directory")
            var serializeList: SerialEntity,
            @Expose
            @SerializedName(value = "rich_pick_up")
            var richPickUp: PickupEntity,
            @Expose
            @SerializedName(value = "original_program")
            var originalProgram: OriginalProgramEntity,
            @Expose
            @SerializedName(value = "update_time")
            var updateTime: String)
}
