package com.wiyun.game;

/**
 * A file field of a multipart body.
 */
class FormBlob extends FormPart {
    private final String name;
    private final BytePart source;

    FormBlob(String name, BytePart source) {
        this.name = name;
        this.source = source;
    }

    @Override
    String getHeaders() {
        // Every file goes as application/octet-stream, whatever its name; name and filename are
        // quoted unchanged.
        return "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + source.fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n";
    }

    @Override
    byte[] getContent() {
        return source.data;
    }
}
