package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * MD5 digests and the RSA encryption of passwords for the account server (JDK crypto).
 */
public class DHSecurityUtils {

	/**
	 * The lowercase hex MD5 of the UTF-8 text; "" when the digest is not available.
	 */
	public static String getMd5(String text) {
		try {
			return DHTextUtils.byteToHexString(MessageDigest.getInstance("MD5").digest(DHTextUtils.stringToByte(text)));
		} catch (Exception e) {
			Log.e("getMd5 exception:" + e);
			return "";
		}
	}

	public static class RSAUtils {

		/**
		 * The RSA public key of the given modulus and exponent, written in the given radixes; null
		 * when they don't make a key.
		 */
		public static PublicKey getPublicKey(String modulus, int modulusRadix, String exponent, int exponentRadix) {
			try {
				RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, modulusRadix), new BigInteger(exponent, exponentRadix));
				return KeyFactory.getInstance("RSA").generatePublic(spec);
			} catch (Exception e) {
				Log.e("getPublicKey exception:" + e);
				return null;
			}
		}

		public static void printPublicKeyInfo(PublicKey publicKey) {
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey key = (RSAPublicKey) publicKey;
				Log.d("RSA public key: " + key.getModulus().bitLength() + " bits, exponent " + key.getPublicExponent());
			}
		}

		/**
		 * data encrypted with PKCS#1 v1.5 padding; null when it fails.
		 */
		public static byte[] encryptDataWithPadding(byte[] data, PublicKey publicKey) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				return cipher.doFinal(data);
			} catch (Exception e) {
				Log.e("encryptDataWithPadding exception:" + e);
				return null;
			}
		}
	}
}
