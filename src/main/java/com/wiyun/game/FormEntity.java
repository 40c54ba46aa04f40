package com.wiyun.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body of parts.
 */
class FormEntity extends AbstractHttpEntity {
    /**
     * These bytes must not occur in any part, or the body would be split there.
     */
    static final String BOUNDARY = "----WiGameFormBoundary7d93b2e4c1";
    static final byte[] CRLF = { '\r', '\n' };
    private static final byte[] END = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);

    private final FormPart[] parts;

    FormEntity(FormPart[] parts) {
        this.parts = parts;
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
    }

    /**
     * Parts are held in memory, so the body can be written again.
     */
    public boolean isRepeatable() {
        return true;
    }

    public long getContentLength() {
        // Must match writeTo byte for byte: each part's length plus the closing boundary line.
        long length = END.length;
        for (FormPart part : parts) {
            length += part.getLength();
        }
        return length;
    }

    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Builds the whole body in memory on each call.
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public void writeTo(OutputStream out) throws IOException {
        for (FormPart part : parts) {
            part.writeTo(out);
        }
        out.write(END);
        out.flush();
    }

    public boolean isStreaming() {
        return false;
    }
}
