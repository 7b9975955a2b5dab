package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Reversible encryption of stored values and of the passwords in the settings: AES with a key
 * taken from the SHA-256 of middleware.properties' encryption.key, written as Base64. Any failure
 * gives null.
 * <p>
 * An operator encrypts a value for the settings with
 * {@code java -Dmiddleware.home=HOME -cp <classes and libs> com.solvavo.middleware.common.EncryptDecryptText VALUE}.
 */
public class EncryptDecryptText {

	private static final Logger logger = Logger.getLogger(EncryptDecryptText.class);

	public static String encryptText(String text) {
		try {
			return new String(Base64Coder.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			logger.error("Unable to encrypt the text: " + e.getMessage());
			return null;
		}
	}

	public static String decryptText(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64Coder.decode(text)), "UTF-8");
		} catch (Exception e) {
			logger.error("Unable to decrypt the text: " + e.getMessage());
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256")
				.digest(ConfigUtility.getProperty("encryption.key").getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher;
	}

	public static void main(String[] args) {
		System.out.println(encryptText(args[0]));
	}
}
