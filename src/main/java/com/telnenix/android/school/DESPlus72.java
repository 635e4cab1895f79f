package com.telnenix.android.school;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) of UTF-8 text with a key string, written as lower-case hex. The key is
 * the first 8 bytes of the key string, padded with zeros when shorter.
 */
public class DESPlus72 {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DESPlus72(String strKey) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] given = strKey.getBytes("UTF-8");
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, 8));
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String strIn) throws Exception {
		byte[] out = encryptCipher.doFinal(strIn.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (byte b : out) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public String decrypt(String strIn) throws Exception {
		byte[] in = new byte[strIn.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(strIn.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(decryptCipher.doFinal(in), "UTF-8");
	}
}
