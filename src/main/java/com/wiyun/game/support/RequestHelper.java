/*
 * Encrypts and decrypts byte arrays with a 16-round cipher on 8-byte blocks under a 16-byte key,
 * each block chained to the previous one. encrypt frames the data as a header byte whose low three
 * bits count the random pad bytes, then that padding, two random bytes, the data and seven zero
 * bytes. decrypt reverses the chain, strips the frame and rejects input whose trailing bytes are
 * not zero. Every call rewrites the instance fields it uses as cursors, so one instance handles
 * one call at a time.
 */
package com.wiyun.game.support;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Random;

/**
 * TEA-based block cipher (16 rounds) with chained 8-byte blocks and random padding.
 */
public class RequestHelper {
	private byte[] workBlock;
	private byte[] prevBlock;
	private byte[] output;
	private int prevPos;
	private int pos;
	private int outPos;
	private int loopCounter;
	private int consumed;
	private boolean first = true;
	private static Random random = new SecureRandom();
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(8);

	private byte[] key;
	private boolean deterministic;

	/**
	 * The block is XORed with the previous ciphertext (or with zeros for the first block) and
	 * enciphered. The result is then XORed with the previous combined block, and outPos advances
	 * by 8.
	 */
	private void encryptBlock() {
		pos = 0;
		while (pos < 8) {
			if (first)
				workBlock[pos] ^= prevBlock[pos];
			else
				workBlock[pos] ^= output[prevPos + pos];
			pos++;
		}

		long y = readUnsignedInt(workBlock, 0);
		long z = readUnsignedInt(workBlock, 4);
		// The key is read as four big-endian words, so it must hold at least 16 bytes.
		long[] keyWords = { readUnsignedInt(key, 0), readUnsignedInt(key, 4), readUnsignedInt(key, 8), readUnsignedInt(key, 12) };
		long n = 16;
		long sum = 0;
		long delta = 0x9E3779B9L;
		while (n-- > 0) {
			// Each step masks to 32 bits, keeping unsigned 32-bit arithmetic inside a long.
			y = y + (((z << 4 ^ z >> 5) + z) ^ (keyWords[(int) (sum & 3)] + sum)) & 0xFFFFFFFFL;
			sum = sum + delta & 0xFFFFFFFFL;
			z = z + (((y << 4 ^ y >> 5) + y) ^ (keyWords[(int) (sum >> 11 & 3)] + sum)) & 0xFFFFFFFFL;
		}
		buffer.reset();
		writeInt((int)y);
		writeInt((int)z);

		System.arraycopy(buffer.toByteArray(), 0, output, outPos, 8);

		pos = 0;
		while (pos < 8) {
			output[outPos + pos] ^= prevBlock[pos];
			pos++;
		}

		System.arraycopy(workBlock, 0, prevBlock, 0, 8);
		prevPos = outPos;
		outPos += 8;
		pos = 0;
		first = false;
	}

	/**
	 * Packs four bytes big-endian into a value from 0 to 0xFFFFFFFF.
	 */
	private static long readUnsignedInt(byte[] b, int offset) {
		long result = 0;
		for (int i = offset, end = offset + 4; i < end; i++) {
			result <<= 8;
			result |= b[i] & 0x0FF;
		}

		return (result >>> 32) | (0xFFFFFFFFL & result);
	}

	private void writeInt(int i) {
		buffer.write(i >>> 24);
		buffer.write(i >>> 16);
		buffer.write(i >>> 8);
		buffer.write(i);
	}

	/**
	 * XORs the next ciphertext block into prevBlock and deciphers it. Once the input runs out it
	 * returns true with nothing changed; it returns false only if deciphering yields null.
	 */
	private boolean decryptNextBlock(byte[] input, int offset, int len) {
		pos = 0;
		while (pos < 8) {
			// end of input reached: nothing more to decrypt
			if (consumed + pos >= len) return true;
			prevBlock[pos] ^= input[outPos + offset + pos];
			pos++;
		}

		prevBlock = decryptBlock(prevBlock, 0);
		if (prevBlock == null) return false;

		consumed += 8;
		outPos += 8;
		pos = 0;
		return true;
	}

	private int nextRandom() {
		// Deterministic mode uses one fixed value for the header, padding and random bytes, so the
		// same input and key give the same output.
		return deterministic ? 537920776 : random.nextInt();
	}

	private byte[] decryptBlock(byte[] input, int offset) {
		long y = readUnsignedInt(input, offset);
		long z = readUnsignedInt(input, offset + 4);
		long[] keyWords = { readUnsignedInt(key, 0), readUnsignedInt(key, 4), readUnsignedInt(key, 8), readUnsignedInt(key, 12) };
		// The start value is 16 × delta modulo 2^32, so the rounds run the encryption schedule
		// backward.
		long sum = 0xE3779B90L;
		long delta = 0x9E3779B9L;
		long n = 16;

		while (n-- > 0) {
			z = z - (((y << 4 ^ y >> 5) + y) ^ (keyWords[(int) (sum >> 11 & 3)] + sum)) & 0xFFFFFFFFL;
			sum = sum - delta & 0xFFFFFFFFL;
			y = y - (((z << 4 ^ z >> 5) + z) ^ (keyWords[(int) (sum & 3)] + sum)) & 0xFFFFFFFFL;
		}

		buffer.reset();
		writeInt((int)y);
		writeInt((int)z);
		return buffer.toByteArray();
	}

	public void setDeterministic(boolean v) {
		deterministic = v;
	}

	public byte[] decrypt(byte[] input, int offset, int len, byte[] key) {
		if (key == null) return null;
		prevPos = 0;
		outPos = 0;
		this.key = key;

		byte[] inp = new byte[offset + 8];
		int inpLen = len;

		// Valid ciphertext is at least two blocks and a whole number of blocks.
		if (inpLen % 8 != 0 || inpLen < 16)
			return null;

		prevBlock = decryptBlock(input, offset);
		// The low three bits of the first plaintext byte give the pad count. outLen removes that
		// count plus 10 framing bytes: 16 bytes with 1 pad byte yield 5.
		pos = prevBlock[0] & 0x07;

		int outLen = inpLen - pos - 10;
		if (outLen < 0)
			return null;

		for (int i = offset; i < inp.length; i++) {
			inp[i] = 0;
		}

		output = new byte[outLen];

		prevPos = 0;
		outPos = 8;

		consumed = 8;

		pos++;
		loopCounter = 1;
		// Steps over the two random bytes that follow the padding.
		while (loopCounter <= 2) {
			if (pos < 8) {
				pos++;
				loopCounter++;
			}
			if (pos == 8) {
				if (!decryptNextBlock(input, offset, inpLen)) {
					return null;
				}
				inp = input;
			}
		}

		int outIndex = 0;
		while (outLen != 0) {
			if (pos < 8) {
				output[outIndex] = (byte) (inp[prevPos + offset + pos] ^ prevBlock[pos]);
				outIndex++;
				outLen--;
				pos++;
			}
			if (pos == 8) {
				prevPos = outPos - 8;
				if (!decryptNextBlock(input, offset, inpLen)) {
					return null;
				}
				inp = input;
			}
		}

		// The seven closing bytes must decrypt to zero; any other value, as from a wrong key,
		// returns null.
		for (loopCounter = 1; loopCounter < 8; loopCounter++) {
			if (pos < 8) {
				if ((inp[prevPos + offset + pos] ^ prevBlock[pos]) != 0) {
					return null;
				}
				pos++;
			}
			if (pos == 8) {
				prevPos = outPos;
				if (!decryptNextBlock(input, offset, inpLen)) {
					return null;
				}
				inp = input;
			}
		}

		return output;
	}

	public byte[] decrypt(byte[] input, byte[] key) {
		return decrypt(input, 0, input.length, key);
	}

	public byte[] encrypt(byte[] input, int offset, int len, byte[] key) {
		// Without a key the input comes back as it is, whereas decrypt returns null.
		if (key == null) return input;

		workBlock = new byte[8];
		prevBlock = new byte[8];
		pos = 1;
		loopCounter = 0;
		prevPos = 0;
		outPos = 0;
		this.key = key;
		first = true;

		int inpLen = len;
		// The pad count makes the total a multiple of 8: 5 bytes give (5+10)%8=7, so pad 1 and a
		// 16-byte output; 0 bytes give pad 6.
		pos = (inpLen + 0x0A) % 8;
		if (pos != 0) {
			pos = 8 - pos;
		}
		output = new byte[pos + inpLen + 0x0A];
		// The top five bits are random, and the low three carry the pad count that decrypt reads.
		workBlock[0] = (byte) ((nextRandom() & 0xF8) | pos);
		for (int i = 1; i <= pos; i++) {
			workBlock[i] = (byte) (nextRandom() & 0xFF);
		}
		pos++;
		for (int i = 0; i < 8; i++) {
			prevBlock[i] = 0;
		}
		loopCounter = 1;
		while (loopCounter <= 2) {
			if (pos < 8) {
				workBlock[pos++] = (byte) (nextRandom() & 0xFF);
				loopCounter++;
			}
			if (pos == 8) {
				encryptBlock();
			}
		}
		while (inpLen > 0) {
			if (pos < 8) {
				workBlock[pos++] = input[offset++];
				inpLen--;
			}
			if (pos == 8) {
				encryptBlock();
			}
		}
		// Seven zero bytes close the frame, and decrypt checks them.
		loopCounter = 1;
		while (loopCounter <= 7) {
			if (pos < 8) {
				workBlock[pos++] = 0;
				loopCounter++;
			}
			if (pos == 8) {
				encryptBlock();
			}
		}
		return output;
	}

	public byte[] encrypt(byte[] input, byte[] key) {
		return encrypt(input, 0, input.length, key);
	}
}
