package com.wiyun.game.crypto;

import android.util.Base64;

/**
 * Base64 on one line.
 */
public class Base64Codec {

    /**
     * NO_WRAP leaves out line breaks, so the output is a single line.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
