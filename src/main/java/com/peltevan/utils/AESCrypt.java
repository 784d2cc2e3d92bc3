package com.peltevan.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {

	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * AES-CBC decrypt with PKCS#7 padding (Java names it PKCS5Padding); the key length picks
	 * AES-128, 192 or 256.
	 */
	public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] decodedCipherText) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(decodedCipherText);
	}
}
