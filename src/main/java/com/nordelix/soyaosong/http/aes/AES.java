/*
 * Encrypts and decrypts strings exchanged with the server. Text is turned into UTF-8 bytes,
 * ciphered with AES in ECB mode with PKCS5 padding under a fixed 16-byte key, and Base64-encoded
 * without line breaks; decrypt runs the same steps in reverse.
 */
package com.nordelix.soyaosong.http.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器通信的加解密：AES加密后Base64编码
 */
public class AES {

	private static final String KEY = "soyaosong-shop16";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 加密，失败时返回null
	 */
	public static String encrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			// NO_WRAP keeps the output on one line, and decrypt must decode with the same flag.
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure yields null instead of an exception, including a null content, which
			// throws inside the try.
			return null;
		}
	}

	/**
	 * 解密，null或无法解密时返回null
	 */
	public static String decrypt(String content) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
