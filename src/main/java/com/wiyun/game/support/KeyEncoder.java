/*
 * Checks a hex key and, if its checksum holds, turns it into a decimal number string; any short,
 * malformed or failing key gives null. decode takes a modulus from the first two hex digits, a
 * check value from the last two, and a six-digit payload from the six before them XORed with that
 * check value. It derives a binary subkey from digests of the key's first eight characters. It
 * then runs sixteen rounds that XOR each payload half with subkey bits, reorder the digits with
 * permute and rotate the subkey.
 */
package com.wiyun.game.support;

import com.wiyun.game.crypto.ByteCodec;

import java.util.Random;

public class KeyEncoder {
    static Random random = new Random();
    static int[][] permutations = new int[][] {
        new int[] {
            2, 3, 5, 4, 1, 0
        }, new int[] {
            3, 4, 5, 1, 0, 2
        }, new int[] {
            0, 5, 2, 1, 3, 4
        }, new int[] {
            5, 4, 3, 2, 0, 1
        }, new int[] {
            5, 3, 1, 4, 0, 2
        }, new int[] {
            2, 4, 0, 3, 5, 1
        }, new int[] {
            4, 2, 0, 3, 1, 5
        }, new int[] {
            4, 0, 2, 5, 1, 3
        }
    };

    public static String decode(String key) {
        if (key == null || key.length() < 10) {
            return null;
        }

        String decoded = null;

        try {
            final int cl = Integer.parseInt(key.substring(0, 2), 16);
            final String i = key.substring(0, 8);
            final int ck = Integer.parseInt(key.substring(key.length() - 2), 16);
            final int s = Integer.parseInt(key.substring(key.length() - 8, key.length() - 2), 16);
            // s has at most six hex digits and ck at most two, so the XOR fits in six digits and
            // seg is always 3.
            String ek = String.format("%06x", s ^ ck);
            final String ih = ByteCodec.digestHexOfText(i);
            final int seg = ek.length() / 2;
            final int ekl = ek.length();

            final long hash1 = Math.abs(Long.parseLong(
                ByteCodec.digestHexOfText(i).substring(0, 8), 16));
            final long hash2 = Math
                .abs(Long.parseLong(ByteCodec.digestHexOfText(ih).substring(0, 8), 16));
            long c = hash1 ^ hash2;
            final String ic1 = String.format("%010d", hash1);
            final String ic2 = String.format("%010d", hash2);
            final String ich = ByteCodec.digestHexOfText(ic1 + ic2);
            for (int j = 0; j < 16; j++) {
                if (j % 2 == 0) {
                    c = ((c ^ ich.charAt(j)) << 2) ^ hash2;
                    c = Math.abs(c % 1000000000);
                } else {
                    c = c ^ ich.charAt(j);
                }
            }

            // Every even round reduces c below 1,000,000,000, so the subkey has at most 30 bits; a
            // subkey under three bits makes the substring calls throw, and the catch turns that
            // into null.
            String subKey = Long.toBinaryString(c);
            if (subKey.length() > 56) {
                subKey.substring(0, 55);
            }
            subKey = rotate(subKey, 1, 15);

            for (int j = 15; j >= 0; j--) {
                final int ek1 = (int) Long.parseLong(ek.substring(0, seg), 16);
                final int ek2 = (int) Long.parseLong(ek.substring(seg, ekl), 16);

                // Each subkey slice is three bits, 0 to 7, so the XOR touches only low bits, and
                // %03x keeps each half three hex digits, which holds ek at six.
                final int subkey1 = Integer.valueOf(subKey.substring(0, seg), 2);
                final int subkey2 = Integer.valueOf(subKey.substring(subKey.length() - seg,
                    subKey.length()), 2);

                final String k1x = String.format("%03x", ek1 ^ subkey1);
                final String k2x = String.format("%03x", ek2 ^ subkey2);

                // Round j uses permutation row (j + 1) % 8.
                ek = permute(k1x + k2x, j + 1);

                subKey = rotate(subKey, -1, 1);
            }

            final int vi = Integer.parseInt(ek, 16);
            // A leading byte of 00 makes cl zero, so the modulo throws and the catch returns null.
            final int cs = (vi * 997) % cl;

            if (cs == ck) {
                decoded = String.valueOf(vi);
            } else {
                decoded = null;
            }
        } catch (Exception ex) {
            decoded = null;
        }

        return decoded;
    }

    /**
     * Moves the character at position j to position permutations[s][j]; each row holds 0 to 5
     * once, so every slot is filled, e.g. row 1 turns abcdef into edfabc.
     */
    private static String permute(String ek, int s) {
        String pe = new String();
        s = s % 8;
        char[] ec = ek.toCharArray();

        for (int j = 0; j < 6; j++) {
            int n = permutations[s][j];
            ec[n] = ek.charAt(j);
        }

        for (int i = 0; i < 6; i++) {
            pe += ec[i];
        }

        return pe;
    }

    /**
     * Rotates by s modulo the length, with 1 meaning right and -1 left; any other direction
     * returns the string unchanged. E.g. right by 2 turns 10110 into 10101, and an empty string
     * makes the modulo throw.
     */
    private static String rotate(String sk, int dir, int s) {
        String rsk = sk;
        s = s % sk.length();
        if (s > 0) {
            switch (dir) {
                case 1:
                    // rotate right
                    rsk = rsk.substring(rsk.length() - s, rsk.length())
                        + rsk.substring(0, rsk.length() - s);
                    break;
                case -1:
                    // rotate left
                    rsk = rsk.substring(s, rsk.length()) + rsk.substring(0, s);
                    break;
                default:
            }
        }

        return rsk;
    }
}
