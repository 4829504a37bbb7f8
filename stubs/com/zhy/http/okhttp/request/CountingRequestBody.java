// Working replacement for the okhttputils library (com.zhy.http.okhttp): a request body that
// counts the bytes it writes, for upload progress.
package com.zhy.http.okhttp.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class CountingRequestBody extends RequestBody {

	private RequestBody delegate;
	private Listener listener;

	public CountingRequestBody(RequestBody delegate, Listener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return delegate.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return delegate.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long contentLength = contentLength();
		BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
			private long bytesWritten = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				bytesWritten += byteCount;
				listener.onRequestProgress(bytesWritten, contentLength);
			}
		});
		delegate.writeTo(countingSink);
		countingSink.flush();
	}

	public interface Listener {
		void onRequestProgress(long bytesWritten, long contentLength);
	}
}
