/*
 * Each call builds a fresh Cipher from the derived key, so no cipher state is shared between
 * calls. encrypt turns UTF-8 text into hex, and decrypt reverses it, throwing when the hex or the
 * padding does not match.
 */
package com.ralsarex.mobile72.gs.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored login (name and password in the "data" preferences): AES with a key
 * derived from a fixed seed, written as an upper-case hex string.
 */
public class SimpleCrypto {
	private static final String SEED = "mobile72.gs.login";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String cleartext) throws Exception {
		return toHex(getCipher(Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8")));
	}

	public static String decrypt(String encrypted) throws Exception {
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(toByte(encrypted)), "UTF-8");
	}

	private static Cipher getCipher(int mode) throws Exception {
		// The 16-byte MD5 of the seed is the AES-128 key, the same on every device and run.
		byte[] key = MessageDigest.getInstance("MD5").digest(SEED.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// Writes two upper-case digits per byte, so 0x0A gives "0A" and the output is twice
			// the byte count in length.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] toByte(String hex) {
		// Reads two hex digits per byte. An odd-length string loses its last character, and a
		// non-hex pair throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
