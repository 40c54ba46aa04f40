/*
 * Holds a key paired with a byte array; both fields are set directly by callers.
 */
package com.wiyun.game;

final class BlobEntry
{

    BlobEntry()
    {
    }

    String key;
    byte data[];
}
