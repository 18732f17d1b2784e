/*
 * Opens and versions the SQLite file DownloadFileMaintenance.db through SQLiteOpenHelper at schema
 * version 2. A new file gets its tables from DownloadFileDao.recreateTables in onCreate. A file
 * stored at version 1 has its DownloadFileMaintenance table rebuilt in onUpgrade, which changes
 * two column types and adds four columns. Both paths run only when openDatabase first asks for the
 * writable database, so the schema is settled before any DAO statement runs. The v2 table layout
 * written in onUpgrade and the one in DownloadFileDao.createTables are separate literals that must
 * stay column-for-column identical.
 */
package app.download.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The version 2 passed here decides which callback runs: a file with no stored version gets
 * onCreate, and a file stored as 1 gets onUpgrade(1, 2). Raising the number without a matching
 * branch in onUpgrade would stamp old files with the new version while leaving their tables as
 * they were. The null argument selects the default cursor factory.
 */
class DownloadDbHelper(context: Context) :
    SQLiteOpenHelper(
        context,
        "DownloadFileMaintenance.db",
        null,
        2
    ) {
    /**
     * Runs only for a file with no stored version, so none of the four tables exist yet. The
     * unconditional CREATE TABLE statements behind recreateTables depend on that, because a table
     * that already exists makes them throw.
     */
    override fun onCreate(db: SQLiteDatabase) {
        DownloadFileDao.recreateTables(db)
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction and writes newVersion only after it
     * returns, so during the call db.version still equals oldVersion. If any execSQL throws, the
     * transaction rolls back and the file keeps version 1 with its old table intact. A stored
     * version other than 1 passes through without any change.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Both checks hold together only for a version 1 file. The rebuild copies the 30 old
        // columns into temp_DownloadFileMaintenance, drops the original, creates the 34-column
        // table under the original name, copies back and drops the temp table. The other three
        // tables are untouched. Because the table uses AUTOINCREMENT and step 5 writes explicit
        // ids, the next new row gets an id above the largest copied one. For example, if ids 1 to
        // 40 are copied, the next insert gets 41, so queryByTxid's newest-first order still holds
        // after the upgrade.
        if (db.version < 2 && oldVersion == 1) {
            // SQLite's ALTER TABLE cannot change a column type, and _insert and _update move from
            // INTEGER to TEXT, so the table is rebuilt through a temporary copy. Both INSERT ...
            // SELECT statements have no column list and match columns by position, so each SELECT
            // list must keep the exact order of its target table. Copying _table_id keeps existing
            // row ids. The four trailing nulls fill _program_name, _paid_Flag, _sponsored_Flag
            // and _episode_play_type for old rows. Integer timestamps copied into the TEXT columns are
            // stored as their decimal text under TEXT affinity, e.g. 1700000000000 becomes
            // '1700000000000', the same form insertEpisode writes.
            db.apply {
                // 1. 一時テーブル作成
                execSQL(
                    "CREATE TABLE " +
                            "temp_DownloadFileMaintenance (" +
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
                            "_insert INTEGER," +
                            "_update INTEGER," +
                            "_download_file_count INTEGER," +
                            "_download_complete INTEGER," +
                            "_txid TEXT," +
                            "_download_playback_limit INTEGER," +
                            "_download_playback_limit_date REAL" +
                            ");"
                )

                // 2. 以前のテーブルから一時テーブルへデータ移行
                execSQL(
                    "INSERT INTO temp_DownloadFileMaintenance " +
                            "SELECT " +
                            "_table_id, " +
                            "_episode_id, " +
                            "_episode_name, " +
                            "_broadcast_date, " +
                            "_broadcast_week, " +
                            "_broadcast_time, " +
                            "_play_time, " +
                            "_list_logo_url, " +
                            "_detail_logo_url, " +
                            "_thumbnail_url, " +
                            "_header, " +
                            "_program_id, " +
                            "_webpage_url, " +
                            "_first_episode_id, " +
                            "_first_episode_play_type, " +
                            "_prev_episode_id, " +
                            "_prev_episode_play_type, " +
                            "_next_episode_id, " +
                            "_next_episode_play_type, " +
                            "_seek_sec, " +
                            "_3u8_path, " +
                            "_tsfile_path, " +
                            "_aesbinary, " +
                            "_insert, " +
                            "_update, " +
                            "_download_file_count, " +
                            "_download_complete, " +
                            "_txid, " +
                            "_download_playback_limit, " +
                            "_download_playback_limit_date " +
                            "FROM DownloadFileMaintenance"
                )

                // 3. 以前のテーブル削除
                execSQL("DROP TABLE DownloadFileMaintenance")

                // 4. 新しいスキーマのテーブルを作成
                execSQL(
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

                // 5. データを一時テーブルからテーブルへ移行
                execSQL(
                    "INSERT INTO DownloadFileMaintenance " +
                            "SELECT " +
                            "_table_id, " +
                            "_episode_id, " +
                            "_episode_name, " +
                            "_broadcast_date, " +
                            "_broadcast_week, " +
                            "_broadcast_time, " +
                            "_play_time, " +
                            "_list_logo_url, " +
                            "_detail_logo_url, " +
                            "_thumbnail_url, " +
                            "_header, " +
                            "_program_id, " +
                            "_webpage_url, " +
                            "_first_episode_id, " +
                            "_first_episode_play_type, " +
                            "_prev_episode_id, " +
                            "_prev_episode_play_type, " +
                            "_next_episode_id, " +
                            "_next_episode_play_type, " +
                            "_seek_sec, " +
                            "_3u8_path, " +
                            "_tsfile_path, " +
                            "_aesbinary, " +
                            "_insert, " +
                            "_update, " +
                            "_download_file_count, " +
                            "_download_complete, " +
                            "_txid, " +
                            "_download_playback_limit, " +
                            "_download_playback_limit_date, " +
                            "null, " +
                            "null, " +
                            "null, " +
                            "null " +
                            "FROM temp_DownloadFileMaintenance"
                )

                // 6. 一時テーブル削除
                execSQL("DROP TABLE temp_DownloadFileMaintenance")
            }
        }
    }

    /**
     * getWritableDatabase opens the file on its first call and runs onCreate or onUpgrade there.
     * The first caller therefore does any migration work on its own thread and receives any
     * exception it raises, such as an SQLiteException when the file cannot be opened for writing.
     * Later calls on the same helper return the already open database.
     */
    fun openDatabase(): SQLiteDatabase =
        super.getWritableDatabase()
}
