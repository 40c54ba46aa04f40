package com.wiyun.game;

import com.wiyun.game.net.GzipEntity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unzips gzip answers.
 */
class ResponseInterceptor implements HttpResponseInterceptor {
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // An answer with no body, or with no Content-Encoding header, is left as it is.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        // The value is lowercased and searched as a substring, so "GZIP" and "x-gzip" are unzipped
        // too.
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            response.setEntity(new GzipEntity(entity));
        }
    }
}
