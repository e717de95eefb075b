/*
 * Decorates an OkHttp request body so upload progress can be observed. Content type and length
 * pass straight through to the wrapped body. writeTo sends the bytes through a counting sink that
 * reports to the listener after each chunk.
 */
package com.solririx.msy.Tool.Http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体, 写出时把上传进度报告给 ProgressListener (为 null 时不报告)
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (progressListener == null) {
            requestBody.writeTo(sink);
            return;
        }
        // The total is read once; done is reported only when the running count equals it exactly.
        final long allByte = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            long currentByte = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count accumulates across write calls: a 1000-byte body written as 600 then
                // 400 reports 600, then 1000 with done true.
                currentByte += byteCount;
                progressListener.onProgress(allByte, currentByte, currentByte == allByte);
            }
        });
        requestBody.writeTo(progressSink);
        // The buffered wrapper holds bytes until flushed, so this pushes the last chunk through
        // and triggers the final report.
        progressSink.flush();
    }
}
