package com.wiyun.game.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class provides the functionality of digesting.
 */
public class ByteCodec
{

    /**
     * Wraps the checked exception in an unchecked one, keeping only its message.
     */
    private static MessageDigest getDigest(String algorithm)
    {
        try
        {
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
        	throw new RuntimeException(e.getMessage());
        }
    }

	
	/**
	 * Returns an MD5 digest.
	 *
	 * @param	input	the bytes to be digested.
	 */
	public static byte[] digest(byte[] input) {
	    // A new MessageDigest is taken on each call, so no digest state is shared between calls or
	    // threads. MD5 yields 16 bytes.
	    return getDigest("MD5").digest(input);
	}
	
	
	/**
	 * Returns digested hex string.
	 * 
	 * @param input The inputed bytes.
	 */
	public static String digestHex(byte[] input)
	{
		return HexEncoder.toHex(digest(input));
	}
	
	
	/**
	 * Returns the MD5 digest of the specified text.
	 *
	 * @param	text
	 */
	public static byte[] digestOfText(String text) {
	    // The text is turned into bytes by TextEncoder before hashing.
	    return digest(TextEncoder.toBytes(text));
	}
	
	
	/**
	 * Returns the MD5 digest of the specified text as a hex string.
	 * 
	 * @param text
	 */
	public static String digestHexOfText(String text) {
		return HexEncoder.toHex(digestOfText(text));
	}
	
}
