package com.wiyun.game.crypto;

/**
 * Bytes as lower-case hex text.
 */
public class HexEncoder {

    public static String toHex(byte[] data) {
        StringBuilder s = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The high nibble comes first, and the masks drop the sign bits: byte -1 gives "ff".
            s.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return s.toString();
    }
}
