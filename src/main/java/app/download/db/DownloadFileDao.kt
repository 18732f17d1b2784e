/*
 * Defines the schema of four tables and reads and writes rows of DownloadFileMaintenance, a table
 * with one row per inserted episode. The companion functions receive a SQLiteDatabase from
 * DownloadDbHelper.onCreate. Each DownloadFileDao instance instead opens its own helper and
 * writable database when it is constructed, which also triggers any pending create or upgrade.
 * Rows go in through insertEpisode, come out as maps of column name to text through queryByTxid
 * and are removed by episode id. The exception types each method catches are logged instead of
 * being thrown to the caller.
 */
package app.download.db

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.logDebugMessage
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.extension.logWarning
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import java.io.IOException

class DownloadFileDao(
    context: Context,
) {
    companion object {
        /**
         * Uses plain CREATE TABLE, so it only works on a database where none of the four tables
         * exist yet. If any of them is already present, it fails with an SQLException.
         */
        fun createTables(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE EventMaintenance (" +
                        "_table_id INTEGER primary key autoincrement," +
                        "_txid TEXT," +
                        "_event_id TEXT," +
                        "_episode_id INTEGER," +
                        "_event_kind INTEGER," +
                        "_server_url TEXT," +
                        "_root_url TEXT," +
                        "_cookie_info TEXT" +
                        ");"
            )
            db.execSQL(
                "CREATE TABLE ChapterDataMaintenance (" +
                        "_table_id INTEGER primary key autoincrement," +
                        "_chapter_title TEXT," +
                        "_chapter_thumbnail TEXT," +
                        "_chapter_seek_sec INTEGER," +
                        "_txid TEXT," +
                        "_episode_id INTEGER" +
                        ");"
            )
            db.execSQL(
                "CREATE TABLE AESKeyMaintenance (" +
                        "_table_id INTEGER primary key autoincrement," +
                        "_domain TEXT," +
                        "_protocol TEXT," +
                        "_file TEXT," +
                        "_aesbinary BLOB," +
                        "_episode_id INTEGER" +
                        ");"
            )
            // This layout must match step 4 of DownloadDbHelper.onUpgrade column for column,
            // because a new install gets this table while an upgraded file gets that one. Here
            // _insert and _update are TEXT and hold the millisecond string that insertEpisode
            // writes.
            db.execSQL(
                "CREATE TABLE DownloadFileMaintenance (" +
                        "_table_id INTEGER primary key autoincrement," +
                        "_episode_id INTEGER," +
                        "_episode_name TEXT," +
                        "_broadcast_date TEXT," +
                        "_broadcast_week TEXT," +
                        "_broadcast_time TEXT," +
                        "_play_time TEXT," +
                        "_list_logo_url TEXT," +
                        "_detail_logo_url TEXT," +
                        "_thumbnail_url TEXT," +
                        "_header TEXT," +
                        "_program_id INTEGER," +
                        "_webpage_url TEXT," +
                        "_first_episode_id INTEGER," +
                        "_first_episode_play_type INTEGER," +
                        "_prev_episode_id INTEGER," +
                        "_prev_episode_play_type INTEGER," +
                        "_next_episode_id INTEGER," +
                        "_next_episode_play_type INTEGER," +
                        "_seek_sec INTEGER," +
                        "_3u8_path TEXT," +
                        "_tsfile_path TEXT," +
                        "_aesbinary BLOB," +
                        "_insert TEXT," +
                        "_update TEXT," +
                        "_download_file_count INTEGER," +
                        "_download_complete INTEGER," +
                        "_txid TEXT," +
                        "_download_playback_limit INTEGER," +
                        "_download_playback_limit_date REAL," +
                        "_program_name TEXT," +
                        "_paid_Flag TEXT," +
                        "_sponsored_Flag INTEGER," +
                        "_episode_play_type TEXT" +
                        ");"
            )
        }

        /**
         * Drops only DownloadFileMaintenance before creating all four tables, so the other three
         * must already be absent. On the new file that onCreate passes in, IF EXISTS turns the
         * drop into a no-op.
         */
        fun recreateTables(db: SQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS DownloadFileMaintenance")
            createTables(db)
        }
    }

    /**
     * Constructing the DAO opens the database through a new helper and runs onCreate or onUpgrade
     * if needed. This means construction does disk I/O on the calling thread and can throw.
     */
    private val database = DownloadDbHelper(context).openDatabase()

    /**
     * Nothing checks for an existing row with the same _episode_id, so two calls give two rows,
     * and deleteByEpisodeId removes both. Columns not put here, such as _txid, _seek_sec, the file
     * paths and _aesbinary, stay null in the new row.
     */
    fun insertEpisode(episode: EpisodeView) {
        try {
            val values = ContentValues()
            values.put("_episode_id", episode.id)
            values.put("_episode_name", episode.episodeName)
            values.put("_broadcast_date", episode.broadcastDate)
            values.put("_broadcast_time", episode.broadcastTime)
            values.put("_broadcast_week", episode.broadcastWeek)
            values.put("_play_time", formatSeconds(episode.playTime ?: 0))
            values.put("_header", episode.metadata)
            values.put("_thumbnail_url", episode.thumbnailUrl)
            values.put("_program_id", episode.programId)
            values.put("_program_name", episode.programName)
            values.put("_paid_Flag", episode.paidFlag)
            values.put("_episode_play_type", episode.episodePlayType)
            values.put("_webpage_url", episode.webUrl)
            // One string serves both columns, so a fresh row has _insert equal to _update, for
            // example "1700000000000".
            val time = System.currentTimeMillis().toString()
            values.put("_insert", time)
            values.put("_update", time)
            // _download_complete starts at -1, and queryByTxid reads it back as the string "-1".
            values.put("_download_complete", -1)
            values.put("_sponsored_Flag", episode.sponsored)
            // insertOrThrow reports a failed insert as an SQLException instead of returning -1.
            // The catch below logs it and returns normally, so callers cannot tell failure from
            // success. The debug log runs only after a successful insert.
            database.insertOrThrow("DownloadFileMaintenance", null, values)
            logDebugMessage(this, "DownloadFileDao: ", values)
        } catch (e: SQLException) {
            logErrorMessage(this, e)
        }
    }

    /**
     * Removes every row with this episode id and returns true when at least one was deleted; an id
     * with no rows gives false.
     */
    fun deleteByEpisodeId(episodeID: Int) =
        try {
            // The id is bound as text, and the INTEGER affinity of _episode_id makes '42' compare
            // equal to a stored 42.
            database.delete("DownloadFileMaintenance", "_episode_id=?", arrayOf(episodeID.toString())) > 0
        } catch (e: IOException) {
            logErrorMessage(this, e)
            false
        }

    /**
     * Returns the rows whose _txid equals txid, highest _table_id first, so the most recent insert
     * comes first because ids autoincrement. No matching row gives an empty list.
     */
    fun queryByTxid(txid: String): MutableList<MutableMap<String, String?>> {
        logDebugMessage(this, "txid = $txid")
        try {
            val items = mutableListOf<MutableMap<String, String?>>()
            // The null column list returns all 34 columns, so each getColumnIndex below finds its
            // column, and the txid is bound as an argument.
            val cursor =
                database.query(
                    "DownloadFileMaintenance",
                    null,
                    "_txid=?",
                    arrayOf(txid),
                    null,
                    null,
                    "_table_id desc"
                )
            if (cursor.moveToFirst()) {
                do {
                    // Each map holds 25 of the 34 columns. The columns _table_id,
                    // _detail_logo_url, _webpage_url, _seek_sec, _3u8_path, _tsfile_path,
                    // _aesbinary, _download_file_count and _download_playback_limit_date are not
                    // copied, so a caller that needs one must add it here.
                    val anime = mutableMapOf<String, String?>()
                    // getString returns SQL NULL as null and turns stored numbers into their
                    // decimal text, so a stored 42 arrives as "42".
                    anime["_episode_id"] =
                        cursor.getString(cursor.getColumnIndex("_episode_id"))
                    anime["_episode_name"] =
                        cursor.getString(cursor.getColumnIndex("_episode_name"))
                    anime["_header"] =
                        cursor.getString(cursor.getColumnIndex("_header"))
                    anime["_broadcast_date"] =
                        cursor.getString(cursor.getColumnIndex("_broadcast_date"))
                    anime["_broadcast_time"] =
                        cursor.getString(cursor.getColumnIndex("_broadcast_time"))
                    anime["_broadcast_week"] =
                        cursor.getString(cursor.getColumnIndex("_broadcast_week"))
                    anime["_play_time"] =
                        cursor.getString(cursor.getColumnIndex("_play_time"))
                    anime["_thumbnail_url"] =
                        cursor.getString(cursor.getColumnIndex("_thumbnail_url"))
                    anime["_list_logo_url"] =
                        cursor.getString(cursor.getColumnIndex("_list_logo_url"))
                    anime["_program_id"] =
                        cursor.getString(cursor.getColumnIndex("_program_id"))
                    anime["_program_name"] =
                        cursor.getString(cursor.getColumnIndex("_program_name"))
                    anime["_first_episode_id"] =
                        cursor.getString(cursor.getColumnIndex("_first_episode_id"))
                    anime["_first_episode_play_type"] =
                        cursor.getString(cursor.getColumnIndex("_first_episode_play_type"))
                    anime["_prev_episode_id"] =
                        cursor.getString(cursor.getColumnIndex("_prev_episode_id"))
                    anime["_prev_episode_play_type"] =
                        cursor.getString(cursor.getColumnIndex("_prev_episode_play_type"))
                    anime["_next_episode_id"] =
                        cursor.getString(cursor.getColumnIndex("_next_episode_id"))
                    anime["_next_episode_play_type"] =
                        cursor.getString(cursor.getColumnIndex("_next_episode_play_type"))
                    anime["_insert"] =
                        cursor.getString(cursor.getColumnIndex("_insert"))
                    anime["_update"] =
                        cursor.getString(cursor.getColumnIndex("_update"))
                    anime["_txid"] =
                        cursor.getString(cursor.getColumnIndex("_txid"))
                    anime["_download_playback_limit"] =
                        cursor.getString(cursor.getColumnIndex("_download_playback_limit"))
                    anime["_paid_Flag"] =
                        cursor.getString(cursor.getColumnIndex("_paid_Flag"))
                    anime["_sponsored_Flag"] =
                        cursor.getString(cursor.getColumnIndex("_sponsored_Flag"))
                    anime["_episode_play_type"] =
                        cursor.getString(cursor.getColumnIndex("_episode_play_type"))
                    anime["_download_complete"] =
                        cursor.getString(cursor.getColumnIndex("_download_complete"))
                    items.add(anime)
                } while (cursor.moveToNext())
            }
            cursor.close()
            logDebugMessage(this, "ContentListDataList = ${items.size}")
            return items
        } catch (e: IllegalStateException) {
            logWarning(this, e.message)
            return mutableListOf()
        } catch (e: IOException) {
            logErrorMessage(this, e)
            return mutableListOf()
        }
    }
}
