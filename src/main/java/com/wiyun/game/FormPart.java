package com.wiyun.game;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One part of a multipart/form-data body. first, tag, totalLength and sequence
 * note an upload's progress.
 */
abstract class FormPart {
    /**
     * Shared by all parts; rises by one for each part written.
     */
    static int sequence;

    boolean first;
    String tag;
    int totalLength;

    void setFirst(boolean first) {
        this.first = first;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    /** The part's headers, up to the empty line. */
    abstract String getHeaders();

    abstract byte[] getContent();

    /** The bytes this part writes. */
    int getLength() {
        // Must equal what writeTo writes: head, content and the 2-byte CRLF. E.g. a 60-byte head
        // and 5 bytes of content give 67.
        return head().length + getContent().length + 2;
    }

    void writeTo(OutputStream out) throws IOException {
        out.write(head());
        out.write(getContent());
        out.write(FormEntity.CRLF);
        sequence++;
    }

    private byte[] head() {
        // Counted in UTF-8 bytes, as the length must be.
        return ("--" + FormEntity.BOUNDARY + "\r\n" + getHeaders() + "\r\n").getBytes(StandardCharsets.UTF_8);
    }
}
