/*
 * Wraps an HTTP entity whose body is gzip-compressed and returns a stream that decompresses it as
 * it is read.
 */
package com.wiyun.game.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipEntity extends HttpEntityWrapper {

    public GzipEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream in = this.wrappedEntity.getContent();
        return new GZIPInputStream(in);
    }

    @Override
    public long getContentLength() {
        // Reports -1, meaning unknown, because the decompressed size differs from the compressed
        // length of the wrapped entity.
        return -1;
    }
}
