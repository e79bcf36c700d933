/*
 * Strips ad-marker lines from HLS playlist bytes before playback. maybeFilterPlaylistBytes first
 * checks that the URI path ends in .m3u8, that the body is non-empty and at most 2 MiB, and that
 * the text starts with "#EXTM3U" once any UTF-8 BOM is removed; a body that fails a check comes
 * back unchanged. A passing body is decoded as UTF-8 and split into lines. Every line that starts
 * with "#EXT-X-DISCONTINUITY" after trimming, or that contains "adjump", is dropped and the rest
 * is re-encoded.
 */
package com.minolia.mqd.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 在本地过滤 HLS 播放列表中的广告标记行（{@code #EXT-X-DISCONTINUITY} 及含 {@code adjump} 的行）。
 */
public final class M3u8PlaylistAdFilter {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; the data source factory reads this same cap through
     * maxPlaylistBytes while buffering.
     */
    private static final int MAX_PLAYLIST_BYTES = 2 * 1024 * 1024;

    private M3u8PlaylistAdFilter() {
    }

    public static boolean shouldInspectUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = uri.getPath();
        // Only the path is tested, so "/a/index.M3U8?t=1" still matches, since the query is not
        // part of the path and case is ignored.
        return path != null && path.toLowerCase(Locale.US).endsWith(".m3u8");
    }

    @Nullable
    public static byte[] maybeFilterPlaylistBytes(@NonNull Uri uri, @Nullable byte[] raw) {
        if (raw == null || raw.length == 0 || !shouldInspectUri(uri)) {
            return raw;
        }
        if (raw.length > MAX_PLAYLIST_BYTES) {
            return raw;
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        text = stripUtf8Bom(text);
        // Returning raw rather than text means a non-playlist body keeps its BOM and original
        // bytes.
        if (!text.startsWith("#EXTM3U")) {
            return raw;
        }
        String filtered = filterPlaylistText(text);
        // The output loses any BOM and has "\n" line endings even when the input used "\r\n".
        return filtered.getBytes(StandardCharsets.UTF_8);
    }

    static String stripUtf8Bom(String text) {
        if (text.startsWith("\uFEFF")) {
            return text.substring(1);
        }
        return text;
    }

    @VisibleForTesting
    static String filterPlaylistText(@NonNull String playlist) {
        String normalized = playlist.replace("\r\n", "\n").replace('\r', '\n');
        // A limit of -1 keeps trailing empty strings, so "a\n" splits into ["a", ""] and the final
        // newline survives the rejoin.
        String[] lines = normalized.split("\n", -1);
        StringBuilder out = new StringBuilder(normalized.length());
        for (String line : lines) {
            if (isFilteredLine(line)) {
                continue;
            }
            // A separator goes in only once something has been written, so empty lines at the very
            // start are lost. Example: "#EXTM3U\n#EXT-X-DISCONTINUITY\nseg.ts\n" becomes
            // "#EXTM3U\nseg.ts\n".
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(line);
        }
        return out.toString();
    }

    private static boolean isFilteredLine(@NonNull String line) {
        String trimmed = line.trim();
        if (trimmed.startsWith("#EXT-X-DISCONTINUITY")) {
            return true;
        }
        // The "adjump" match is case-sensitive and applies anywhere in the untrimmed line,
        // including segment URI lines.
        return line.contains("adjump");
    }

    @VisibleForTesting
    static int maxPlaylistBytes() {
        return MAX_PLAYLIST_BYTES;
    }
}
