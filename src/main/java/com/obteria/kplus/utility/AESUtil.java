/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7Padding and carries ciphertext as Base64 without
 * line breaks. The constructor Base64-decodes the key string, and the IV is always the first 16
 * bytes of that same key. Each call builds a new Cipher, and any failure is rethrown as a
 * RuntimeException.
 */
package com.obteria.kplus.utility;

import android.util.Base64;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	private byte[] encryptionKey;
	private byte[] encryptionIV;

	// Constructor
	public AESUtil(String encryptionKey) {
		this.encryptionKey = (Base64.decode(encryptionKey.getBytes(),
				Base64.NO_WRAP));
		// If the decoded key is shorter than 16 bytes, copyOfRange pads the IV with zero bytes;
		// the key length itself must still be valid for AES, or init fails.
		this.encryptionIV = Arrays.copyOfRange(this.encryptionKey, 0, 16);
	}

	public String encrypt(String src) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

			cipher.init(Cipher.ENCRYPT_MODE, makeKey(), makeIv());

			// src.getBytes() and new String in decrypt use the platform default charset, so both
			// ends must share it.
			return new String(Base64.encode(cipher.doFinal(src.getBytes()),
					Base64.NO_WRAP));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String decrypt(String src) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.getBlockSize();
			cipher.init(Cipher.DECRYPT_MODE, makeKey(), makeIv());
			String decrypted = new String(cipher.doFinal(Base64.decode(src,
					Base64.NO_WRAP)));
			return decrypted;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private AlgorithmParameterSpec makeIv() {
		return new IvParameterSpec(encryptionIV);
	}

	private Key makeKey() {
		return new SecretKeySpec(encryptionKey, "AES");
	}
}
