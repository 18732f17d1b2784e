/*
 * Part of the stand-in server: serves a small playable HLS stream for the player, made here rather
 * than downloaded. GET /stream/<name>.m3u8 gives the master playlist, declaring the video renditions
 * of RENDITIONS (H.264 and MP3 codecs, resolution, bandwidth) as a real stream does;
 * GET /stream/<name>/<height>.m3u8 gives a rendition's media playlist of SEGMENTS two-second
 * segments; GET /stream/<name>/<height>/<n>.mp3 gives its segment n, packed MPEG-1 Layer III audio
 * frames of silence. The segments carry no video (there is no encoder here): the app's download
 * sheet and media3 read the renditions from the master playlist, and a player with no H.264 decoder
 * plays the audio. While the server's failure switch is on, every stream request fails with its status.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class StreamHandler implements HttpHandler {

    static final int SEGMENTS = 15;
    /** Each rendition: height, width, bandwidth in bit/s, lowest first. */
    static final int[][] RENDITIONS = {{240, 426, 400_000}, {360, 640, 800_000}, {720, 1280, 2_000_000}};
    /** 128 kbit/s, 44.1 kHz, mono: 144 * 128000 / 44100 bytes a frame, 1152 samples each. */
    private static final int FRAME_BYTES = 417;
    private static final int FRAMES_PER_SEGMENT = 77;

    /** The HTTP status of the server's failure switch (0: off). */
    private final java.util.function.IntSupplier failureStatus;

    StreamHandler(java.util.function.IntSupplier failureStatus) {
        this.failureStatus = failureStatus;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/stream/".length());
        byte[] body;
        String type;
        if (failureStatus.getAsInt() != 0) {
            exchange.sendResponseHeaders(failureStatus.getAsInt(), -1);
            exchange.close();
            return;
        } else if (path.endsWith(".m3u8") && !path.contains("/")) {
            String name = path.substring(0, path.length() - ".m3u8".length());
            body = masterPlaylist(name).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (path.matches("[^/]+/\\d+\\.m3u8") && rendition(path) >= 0) {
            String height = path.substring(path.indexOf('/') + 1, path.length() - ".m3u8".length());
            body = playlist(height).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (path.matches("[^/]+/\\d+/\\d+\\.mp3") && rendition(path) >= 0 && segmentIndex(path) < SEGMENTS) {
            body = segment();
            type = "audio/mpeg";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The index in RENDITIONS of the height the path names after the stream's name, or -1. */
    private static int rendition(String path) {
        String height = path.split("[/.]")[1];
        for (int i = 0; i < RENDITIONS.length; i++) {
            if (String.valueOf(RENDITIONS[i][0]).equals(height)) return i;
        }
        return -1;
    }

    private static int segmentIndex(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        return Integer.parseInt(file.substring(0, file.length() - ".mp3".length()));
    }

    static String masterPlaylist(String name) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (int[] r : RENDITIONS) {
            sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(r[2]).append(",RESOLUTION=").append(r[1]).append('x')
                    .append(r[0]).append(",CODECS=\"avc1.42c01e,mp4a.6b\"\n").append(name).append('/').append(r[0]).append(".m3u8\n");
        }
        return sb.toString();
    }

    static String playlist(String name) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) {
            sb.append("#EXTINF:2.012,\n").append(name).append('/').append(i).append(".mp3\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** Frames whose side information is all zero, which decode to silence. */
    static byte[] segment() {
        byte[] data = new byte[FRAME_BYTES * FRAMES_PER_SEGMENT];
        for (int f = 0; f < FRAMES_PER_SEGMENT; f++) {
            int at = f * FRAME_BYTES;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x90;
            data[at + 3] = (byte) 0xC0;
        }
        return data;
    }
}
