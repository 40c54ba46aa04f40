package com.wiyun.game;

/**
 * A file's name and bytes.
 */
class BytePart {
    /**
     * Sent as the quoted filename of a multipart file field.
     */
    final String fileName;
    /**
     * Kept as the array given, and written as is by FormBlob.
     */
    final byte[] data;

    BytePart(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }
}
