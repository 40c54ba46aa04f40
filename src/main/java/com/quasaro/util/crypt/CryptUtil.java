package com.quasaro.util.crypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB) with the given 8-byte key. The result is deterministic, as it
 * also names the preference keys.
 */
public class CryptUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		// ECB uses no IV, so the same text and key always give the same output.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	/** @param noWrap Base64 on one line */
	public static String encrypt(String plain, String key, boolean noWrap) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(
					plain.getBytes("UTF-8"));
			// Default Base64 adds line breaks; decrypt reads both forms.
			return Base64.encodeToString(data, noWrap ? Base64.NO_WRAP
					: Base64.DEFAULT);
		} catch (Exception e) {
			// Any failure, a short key included, gives null.
			return null;
		}
	}

	/** Returns def when cipher is not a value that encrypt made. */
	public static String decrypt(String cipher, String key, String def) {
		try {
			byte[] data = Base64.decode(cipher, Base64.DEFAULT);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data),
					"UTF-8");
		} catch (Exception e) {
			// Bad Base64, bad padding or a wrong key all give def.
			return def;
		}
	}
}
