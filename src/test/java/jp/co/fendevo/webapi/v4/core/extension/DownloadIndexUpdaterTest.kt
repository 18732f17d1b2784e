/*
 * Tests the import of a legacy download action file into media3's DefaultDownloadIndex. actionFile
 * writes the file with DataOutputStream in the layout its comment gives. importDownloadsFromFile
 * reads it, keys each request through the given lambda, and writes the entries into the index. The
 * tests then read the entries back by key. They check that removals leave nothing, that the file
 * is deleted, and that an entry already in the index keeps its stop reason and state when the same
 * download is imported.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.net.Uri
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.test.core.app.ApplicationProvider
import java.io.DataOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadIndexUpdaterTest {

    /**
     * The index is backed by the application's database and is built anew for each test instance.
     */
    private val index = DefaultDownloadIndex(StandaloneDatabaseProvider(ApplicationProvider.getApplicationContext()))

    /** A legacy action file: version 0, then each action as (type, version 3, uri, remove?, data, keys, key, id). */
    private fun actionFile(vararg actions: Pair<String, Boolean>): File {
        val file = File.createTempFile("actions", ".exi")
        DataOutputStream(file.outputStream()).use { out ->
            out.writeInt(0)
            // The action count comes before the actions themselves.
            out.writeInt(actions.size)
            for ((id, remove) in actions) {
                // Each action has its type, type version 3 and a uri; only the id varies the uri.
                out.writeUTF("hls"); out.writeInt(3); out.writeUTF("https://cdn.example.test/$id.m3u8")
                // true marks a removal action, which the test expects to leave no entry.
                out.writeBoolean(remove)
                // The custom data is written as its length, 2, then its two bytes.
                out.writeInt(2); out.write(byteArrayOf(1, 2))
                // One stream key follows. Its values 0, 1 and 2 put the group index at 1, which
                // the first test reads back.
                out.writeInt(1); out.writeInt(0); out.writeInt(1); out.writeInt(2)
                // The key entry is written as false, and the id comes next.
                out.writeBoolean(false)
                out.writeUTF(id)
            }
        }
        return file
    }

    @Test
    fun legacyDownloadsMoveIntoTheIndexUnderTheirCacheKeyAndTheFileGoes() {
        // "stopped" adds new entries as state 3 (completed), as the library's own upgrade does.
        val file = actionFile("ep-1" to false, "ep-2" to true)
        // The lambda makes the index key from the request id, so ep-1 is stored under "key-ep-1".
        DownloadIndexUpdater.importDownloadsFromFile(file, { "key-" + it.id }, index, true, stopped = true)

        val download = index.getDownload("key-ep-1")!!
        assertEquals(Download.STATE_COMPLETED, download.state)
        assertEquals(Uri.parse("https://cdn.example.test/ep-1.m3u8"), download.request.uri)
        assertEquals(1, download.request.streamKeys.single().groupIndex)
        // ep-2 was written as a removal, so no entry exists under its key.
        assertNull(index.getDownload("key-ep-2"))
        assertFalse(file.exists())
    }

    @Test
    fun anExistingEntryKeepsItsStopReasonWhenMerged() {
        val request = DownloadRequest.Builder("key-ep-1", Uri.parse("https://cdn.example.test/ep-1.m3u8")).build()
        // The arguments are the request, the state, start and update time 10, content length -1
        // (unknown), stop reason 4 and failure reason 0.
        index.putDownload(Download(request, Download.STATE_STOPPED, 10L, 10L, -1, 4, 0))
        // The same id is imported over the existing entry, this time with stopped set to false.
        DownloadIndexUpdater.importDownloadsFromFile(actionFile("ep-1" to false), { "key-" + it.id }, index, true, false)

        val merged = index.getDownload("key-ep-1")!!
        assertEquals(4, merged.stopReason)
        assertEquals(Download.STATE_STOPPED, merged.state)
    }
}
