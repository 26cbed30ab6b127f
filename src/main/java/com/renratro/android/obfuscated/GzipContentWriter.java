package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Applies the GZIP compression algorithm to some content.
 *
 */
public class GzipContentWriter implements RequestBody {

	public RequestBody delegate;

	public GzipContentWriter(RequestBody delegate) {
		this.delegate = delegate;
	}

	@Override
	public void writeTo(OutputStream sink) throws IOException {
		OutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(sink);

			// use decorated writeTo to write to the GZIP stream
			delegate.writeTo(gzip);
			// Closing here writes the gzip trailer and lets a failure reach the caller.
			gzip.close();
		} finally {
			IoUtils.closeQuietly((AutoCloseable) gzip);
		}
	}

	@Override
	public String getContentType() {
		return delegate.getContentType();
	}

	@Override
	public long getContentLength() {
		// Unknown length, since the compressed size is only known after writing.
		return -1;
	}
}
