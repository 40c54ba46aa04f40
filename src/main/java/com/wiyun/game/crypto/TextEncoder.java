package com.wiyun.game.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Text as UTF-8 bytes.
 */
public class TextEncoder {

    public static byte[] toBytes(String text) {
        // Always UTF-8, not the platform default, so the bytes are the same on every device.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
