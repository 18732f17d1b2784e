/*
 * Compresses a string as UTF-8 into an in-memory gzip byte array. It returns null for null input,
 * when the gzip stream cannot be opened, or when the output fails a two-byte header check. Write
 * errors are rethrown after the writer is closed.
 */
package io.karte.android.utilities;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

/**
 * Gzipして返す。
 */
public abstract class GzipUtils {
    public static final byte[] compressGzip(String text) throws IOException {
        if(text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut;
        try {
            gzipOut = new GZIPOutputStream(out);
        } catch (Throwable e) {
            gzipOut = null;
        }

        if (gzipOut == null) {
            return null;
        }
        // The 8192-character buffer collects the text before it reaches the compressor.
        Writer writer = new BufferedWriter(new OutputStreamWriter(gzipOut, Charsets.UTF_8), 8192);
        Throwable cause = null;

        try {
            writer.write(text);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            // Closing the writer also closes the gzip stream and writes its trailer; if the write
            // failed, an error from closing is added as suppressed to the original one.
            CloseableKt.closeFinally(writer, cause);
        }

        // Read only after the close above, since the compressed data is not complete until then.
        byte[] data = out.toByteArray();
        return isGzipHeader(data) ? data : null;
    }

    /**
     * Compares the first two bytes against two fixed values, and null arrays or arrays shorter
     * than two bytes fail.
     */
    private static final boolean isGzipHeader(byte[] bytes) {
        return bytes != null
                && bytes.length >= 2
                && bytes[0] == (byte) 35615
                && bytes[1] == (byte) 139;
    }
}
