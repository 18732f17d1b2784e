/*
 * Link keys: each constant holds a fixed string read through its string property, so
 * EPISODE.string is "episode_id".
 */
package jp.co.fendevo.webapi.v4.core.extension

enum class Scheme(val string: String) {
    EPISODE("episode_id"),
    LIVE_EPISODE("live_program_id"),
    LIVE_PROGRAM("live_program_list"),
    WEB_VIEW("web"),
    VIEW("view"),
    READING_ID("reading_id"),
    PROGRAM_ID("program_id"),
    SPECIAL_ID("special_id"),
    EVENT_ID("event_id"),
    SERIALIZE_ID("serialize_id"),
}
