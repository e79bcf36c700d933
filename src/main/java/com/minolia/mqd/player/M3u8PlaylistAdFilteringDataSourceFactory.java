/*
 * Wraps a Media3 DataSource.Factory so that each source it creates buffers .m3u8 responses in
 * memory and serves them through the ad filter, while other URIs pass straight through. For a
 * playlist, open reads the whole upstream body, closes upstream at once and keeps the filtered
 * bytes; read then copies from that array. open returns the filtered size rather than the upstream
 * length. The upstreamClosed flag stops close from closing upstream a second time.
 */
package com.minolia.mqd.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * 包装现有 {@link DataSource.Factory}，对 {@code .m3u8} 响应在首字节读取前做整文件过滤；
 * 非 HLS 流保持流式透传。
 */
public final class M3u8PlaylistAdFilteringDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory upstream;

    public M3u8PlaylistAdFilteringDataSourceFactory(@NonNull DataSource.Factory upstream) {
        this.upstream = upstream;
    }

    @NonNull
    @Override
    public DataSource createDataSource() {
        // Each call wraps a fresh upstream source, and the buffer and flags belong to that one
        // wrapper.
        return new FilteringDataSource(upstream.createDataSource());
    }

    private static final class FilteringDataSource implements DataSource {

        private final DataSource upstream;
        @Nullable
        private Uri openedUri;
        @Nullable
        private byte[] buffer;
        private int bufferPosition;
        private int bufferLength;
        /**
         * Chooses, for the current open, between forwarding read to upstream and serving from
         * buffer.
         */
        private boolean passthrough;
        private boolean upstreamClosed;

        FilteringDataSource(@NonNull DataSource upstream) {
            this.upstream = upstream;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            upstream.addTransferListener(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            openedUri = dataSpec.uri;
            upstreamClosed = false;
            // Upstream is opened before the URI check, so both paths use the same open connection.
            long upstreamLength = upstream.open(dataSpec);

            if (!M3u8PlaylistAdFilter.shouldInspectUri(dataSpec.uri)) {
                passthrough = true;
                buffer = null;
                bufferLength = 0;
                bufferPosition = 0;
                return upstreamLength;
            }

            byte[] raw = readEntireUpstream(upstreamLength);
            // Upstream is closed right after buffering, so for playlists close only clears the
            // buffer.
            upstream.close();
            upstreamClosed = true;

            // raw is non-null here, so filtered is non-null; it may be raw itself when a check
            // fails, e.g. a body without "#EXTM3U".
            byte[] filtered = M3u8PlaylistAdFilter.maybeFilterPlaylistBytes(dataSpec.uri, raw);
            passthrough = false;
            buffer = filtered;
            bufferLength = filtered.length;
            bufferPosition = 0;
            return bufferLength;
        }

        private byte[] readEntireUpstream(long upstreamLength) throws IOException {
            // A known length within the cap is read into an array of exactly that size. An unknown
            // length (C.LENGTH_UNSET, -1) or a length of 0 skips this branch and goes to the
            // chunked loop.
            if (upstreamLength > 0 && upstreamLength <= M3u8PlaylistAdFilter.maxPlaylistBytes()) {
                byte[] data = new byte[(int) upstreamLength];
                readFully(data, 0, data.length);
                return data;
            }
            // A declared length over the cap fails before any body bytes are read.
            if (upstreamLength > M3u8PlaylistAdFilter.maxPlaylistBytes()) {
                throw new IOException("m3u8 playlist larger than cap: " + upstreamLength);
            }

            // With no usable length, 8 KiB chunks are read until end of input, failing as soon as
            // the running total passes the cap. Example: 256 full chunks total exactly 2,097,152
            // bytes and pass, but a 257th full chunk reaches 2,105,344 and throws.
            byte[] chunk = new byte[8192];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int total = 0;
            while (true) {
                int read = upstream.read(chunk, 0, chunk.length);
                if (read == C.RESULT_END_OF_INPUT) {
                    break;
                }
                total += read;
                if (total > M3u8PlaylistAdFilter.maxPlaylistBytes()) {
                    throw new IOException("m3u8 playlist exceeds cap while reading");
                }
                bos.write(chunk, 0, read);
            }
            return bos.toByteArray();
        }

        private void readFully(byte[] target, int offset, int length) throws IOException {
            int done = 0;
            while (done < length) {
                // read may return fewer bytes than asked for, so the loop retries; hitting end of
                // input before the declared length throws EOFException.
                int n = upstream.read(target, offset + done, length - done);
                if (n == C.RESULT_END_OF_INPUT) {
                    throw new EOFException("unexpected EOF reading m3u8");
                }
                done += n;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (passthrough) {
                return upstream.read(buffer, offset, readLength);
            }
            // A drained buffer, or one cleared by close, reports end of input.
            if (this.buffer == null || bufferPosition >= bufferLength) {
                return C.RESULT_END_OF_INPUT;
            }
            int available = bufferLength - bufferPosition;
            // Copies at most what remains; e.g. with 100 bytes left and 8192 requested it returns
            // 100, and the next call returns end of input.
            int n = Math.min(readLength, available);
            System.arraycopy(this.buffer, bufferPosition, buffer, offset, n);
            bufferPosition += n;
            return n;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return openedUri;
        }

        @Override
        public void close() throws IOException {
            buffer = null;
            bufferLength = 0;
            bufferPosition = 0;
            // In passthrough mode upstream is still open here; for playlists open already closed
            // it.
            if (!upstreamClosed) {
                upstream.close();
                upstreamClosed = true;
            }
        }
    }
}
