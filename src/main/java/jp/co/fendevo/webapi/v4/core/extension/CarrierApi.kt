package jp.co.fendevo.webapi.v4.core.extension

import android.net.Uri
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.common.util.AtomicFile
import androidx.media3.exoplayer.offline.DownloadRequest
import java.io.DataInputStream
import java.io.File
import java.io.IOException

/**
 * The legacy download action file that older versions of the player library kept: a version (0), a count, then
 * each action (type, action version, URI, remove flag, data, stream keys, custom cache key, id). It is read once so
 * its downloads can move into the download index, then closed, which deletes it.
 */
class CarrierApi(file: File?) {
    private val atomicFile = file?.let { AtomicFile(it) }

    /** True when the file is there to be read. */
    fun isValid(): Boolean = atomicFile?.exists() == true

    /** The file's download actions; remove actions are left out. */
    @Throws(IOException::class)
    fun readRequests(): List<DownloadRequest> {
        val file = atomicFile ?: return emptyList()
        if (!file.exists()) return emptyList()
        DataInputStream(file.openRead()).use { input ->
            val version = input.readInt()
            if (version > 0) throw IOException("Unsupported action file version: $version")
            val count = input.readInt()
            return (0 until count).mapNotNull { readRequest(input) }
        }
    }

    /** Done with the file: it is deleted, as its downloads now live in the index. */
    fun close() {
        atomicFile?.delete()
    }

    private fun readRequest(input: DataInputStream): DownloadRequest? {
        val type = input.readUTF()
        val version = input.readInt()
        val uri = Uri.parse(input.readUTF())
        val isRemoveAction = input.readBoolean()
        val dataLength = input.readInt()
        val data = if (dataLength != 0) ByteArray(dataLength).also { input.readFully(it) } else null
        // Version 0 progressive actions carry no stream keys.
        val keys = ArrayList<StreamKey>()
        if (!(version == 0 && type == "progressive")) {
            repeat(input.readInt()) {
                // Version 0 HLS and SmoothStreaming keys carry no period index.
                val periodIndex = if ((type == "hls" || type == "ss") && version == 0) 0 else input.readInt()
                keys.add(StreamKey(periodIndex, input.readInt(), input.readInt()))
            }
        }
        // Versions 0 and 1 of the segmented types carry no custom cache key.
        val customCacheKey =
            if (version < 2 && (type == "dash" || type == "hls" || type == "ss")) null
            else if (input.readBoolean()) input.readUTF() else null
        // Versions before 3 carry no id; the cache key or the URI stands in for it.
        val id = if (version < 3) customCacheKey ?: uri.toString() else input.readUTF()
        if (isRemoveAction) return null
        val mimeType = when (type) {
            "dash" -> MimeTypes.APPLICATION_MPD
            "hls" -> MimeTypes.APPLICATION_M3U8
            "ss" -> MimeTypes.APPLICATION_SS
            else -> MimeTypes.VIDEO_UNKNOWN
        }
        return DownloadRequest.Builder(id, uri).setMimeType(mimeType).setStreamKeys(keys)
            .setCustomCacheKey(customCacheKey).setData(data).build()
    }
}
