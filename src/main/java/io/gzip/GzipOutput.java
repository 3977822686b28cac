/*
 * Adapts java.util.zip.GZIPOutputStream to the Commons Compress CompressorOutputStream type,
 * forwarding every write and close straight to the wrapped gzip stream. The constructor makes
 * GZIPOutputStream write the gzip header to out immediately, which is why it can throw
 * IOException, and close finishes the compressed data before closing out.
 */
package io.gzip;

import org.apache.commons.compress.compressors.CompressorOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipOutput extends CompressorOutputStream {
	private final GZIPOutputStream gzip;

	public GzipOutput(OutputStream out) throws IOException {
		gzip = new GZIPOutputStream(out);
	}

	@Override
	public final void close() throws IOException {
		gzip.close();
	}

	@Override
	public final void write(int oneByte) throws IOException {
		gzip.write(oneByte);
	}

	@Override
	public final void write(byte[] buffer) throws IOException {
		gzip.write(buffer);
	}

	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException {
		gzip.write(buffer, offset, count);
	}
}
