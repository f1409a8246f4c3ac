/*
 * Persists account, password, UID and open ID in default SharedPreferences. Each value is AES/CBC
 * encrypted with a fixed string key, Base64 encoded and then URL-encoded. The UID is also written
 * to Settings.System and a JVM system property, and the UID, account and password readers fall
 * back to Settings.System when the preference is empty. Readers reverse the steps (URL-decode,
 * Base64-decode, decrypt) and return "" or "0" on any failure. The key string is cut or
 * zero-padded to 16 bytes, and those same bytes serve as both key and IV, so stored values decrypt
 * only with the same derivation.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Saveaccountandpassword {
	private final static String successUid = "UserUid";
	private final static String successopenid = "OPENid";
	private final static String successaccount = "account";
	private final static String successpassword = "password";
	public static boolean ok;
	
	
	/**
	 * Both values are encrypted before either is stored; commit runs even when encryption failed
	 * and nothing was put.
	 */
	public static void saveaccountpassword(String account, String password, Context act) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = preferences.edit();
		String encacc;
		String enpwd;
		try {
			encacc = encrypt(account, "YOUR_SECRET_KEY");
			enpwd = encrypt(password, "YOUR_SECRET_KEY");
			editor.putString(successaccount, URLEncoder.encode(encacc, "utf-8"));
			editor.putString(successpassword, URLEncoder.encode(enpwd, "utf-8"));
		} catch (Exception e) {

		}
		editor.commit();
	}
	
	public static void saveUserUid(String uid, Context act) {

		// "0" is the value the readers use for "no UID", so it is never stored.
		if ((uid != null && uid.equalsIgnoreCase("") != true && uid.equalsIgnoreCase("0") != true)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
			SharedPreferences.Editor editor = preferences.edit();

			System.setProperty("UserUid", uid);
			try {
				String enUid = encrypt(uid, "YOUR_SECRET_KEY");
				editor.putString(successUid, URLEncoder.encode(enUid, "utf-8"));
				editor.commit();
				// Runs after the preference commit; an exception here is caught, and the
				// preference copy stays saved.
				Settings.System.putString(act.getContentResolver(), successUid,
						URLEncoder.encode(enUid, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	public static void saveUserOpenID(String openid, Context act) {

		if ((openid != null && openid.equalsIgnoreCase("") != true && openid.equalsIgnoreCase("0") != true)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
			SharedPreferences.Editor editor = preferences.edit();
			// Unlike the UID, the open ID has no Settings.System copy, so getUserOpenId has no
			// fallback.
			System.setProperty("OPENid", openid);
			try {
				String enUid = encrypt(openid, "YOUR_SECRET_KEY");
				editor.putString(successopenid, URLEncoder.encode(enUid, "utf-8")).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty preference falls back to Settings.System under the same key; a missing or
	 * undecryptable value ends as "".
	 */
	public static String GetaccountString(Activity act) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
		String getaccountString = preferences.getString(successaccount, "");
		try {
			String s = "";
			if (getaccountString.compareTo("") == 0) {
				getaccountString = Settings.System.getString(act.getContentResolver(),
						successaccount);
			}
			if (getaccountString == null) {
				getaccountString = "";
			}
			s = decrypt(URLDecoder.decode(getaccountString, "utf-8"), "YOUR_SECRET_KEY");
			return s;
		} catch (Exception e) {
		}
		return "";
	}

	public static String GetpasswordString(Activity act) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
		String getpasswordString = preferences.getString(successpassword, "");
		try {
			String s = "";
			if (getpasswordString.compareTo("") == 0) {
				getpasswordString = Settings.System.getString(act.getContentResolver(),
						successpassword);
			}
			if (getpasswordString == null) {
				getpasswordString = "";
			}
			s = decrypt(URLDecoder.decode(getpasswordString, "utf-8"), "YOUR_SECRET_KEY");
			return s;
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Example: no preference and no Settings.System entry give null, which becomes "0" and is
	 * returned without decrypting. Any decode or decrypt failure also yields "0".
	 */
	public static String getUserUid(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String userUid= preferences.getString(successUid, "");
		try {
			String s = "0";
			if (userUid.compareTo("") == 0) {
				userUid = Settings.System.getString(context.getContentResolver(), successUid);
			}
			if (userUid == null) {
				userUid = "0";
			}
			Log.d("eventtest", "event userUid = "+userUid);
			if (userUid == null) {
				userUid = "0";
			} else if (userUid.compareTo("") == 0) {
				userUid = "0";
			}
			Log.d("eventtest", "event userUid = "+userUid);
			if (userUid.compareTo("0") != 0) {
				userUid = URLDecoder.decode(userUid, "utf-8");
				Log.d("eventtest", "event URLDecoder.decode = "+userUid);
				s = decrypt(userUid, "YOUR_SECRET_KEY");
				Log.d("eventtest", "event decrypt = "+s);
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	public static String getUserOpenId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userOpenid= preferences.getString(successopenid, "");
		String s = "";
		try {
			if (userOpenid == null) {
				userOpenid = "0";
			} 
			// Any decode or decrypt failure is caught and "0" is returned.
			s = decrypt(URLDecoder.decode(userOpenid, "utf-8"), "YOUR_SECRET_KEY");
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		s = "0";
		return s;
	}

	private static final String aesEncryptionAlgorithm = "AES";
	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";

	private static final String characterEncoding = "UTF-8";

	/**
	 * Decrypts the given byte array
	 * 
	 * @param cipherText
	 *            The data to decrypt
	 * @param key
	 *            The key used to decrypt
	 * @param initialVector
	 *            The initial vector used for the decryption
	 * @return The decrypted data as a byte array
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static byte[] decrypt(byte[] cipherText, byte[] key, byte[] initialVector)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// AES needs a 16-, 24- or 32-byte key and a 16-byte IV here; otherwise init throws
		// InvalidKeyException or InvalidAlgorithmParameterException.
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpecy = new SecretKeySpec(key,
				aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
		cipherText = cipher.doFinal(cipherText);
		return cipherText;
	}

	/**
	 * Encrypts the given plain text
	 * 
	 * @param plainText
	 *            The plain text to encrypt
	 * @param key
	 *            The key to use for encryption
	 * @param initialVector
	 *            The initial vector to use for encryption
	 * @return The encrypted text
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static byte[] encrypt(byte[] plainText, byte[] key, byte[] initialVector)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// With PKCS5 padding the output is always a whole number of 16-byte blocks: 5 plaintext
		// bytes give 16, and 16 give 32.
		Cipher cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpec = new SecretKeySpec(key,
				aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		plainText = cipher.doFinal(plainText);
		return plainText;
	}

	/**
	 * Returns a byte array of size 16 for a given key.
	 * 
	 * @param key
	 *            key to use for byte array creation
	 * @return the byte array
	 * @throws UnsupportedEncodingException
	 */
	private static byte[] getKeyBytes(String key)
			throws UnsupportedEncodingException {
		// The buffer starts zero-filled and the UTF-8 key bytes are copied over its start, so a
		// 20-byte key keeps its first 16 bytes and a 10-byte key is followed by 6 zeros.
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = key.getBytes(characterEncoding);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
				Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}

	/**
	 * Encrypt a string using a defined key
	 * 
	 * @param plainText
	 *            the string to encrypt
	 * @param key
	 *            key to use for encryption
	 * @return the encrypted string
	 * @throws Exception
	 */
	private static String encrypt(String plainText, String key) throws Exception {
		// Example: a 5-byte UID encrypts to 16 bytes, which Base64.DEFAULT renders as 24
		// characters plus a trailing newline.
		byte[] plainTextbytes = plainText.getBytes(characterEncoding);
		byte[] keyBytes = getKeyBytes(key);
		return Base64.encodeToString(
				encrypt(plainTextbytes, keyBytes, keyBytes), Base64.DEFAULT);

	}

	/**
	 * Decrypt a string using a defined key
	 * 
	 * @param encryptedText
	 *            the string to decrypt
	 * @param key
	 *            key to use for decryption
	 * @return the decrypted string
	 * @throws Exception
	 */
	private static String decrypt(String encryptedText, String key) throws Exception {
		// Expects the same Base64 flags and 16-byte key derivation that encrypt used.
		byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
		byte[] keyBytes = getKeyBytes(key);
		return new String(decrypt(cipheredBytes, keyBytes, keyBytes),
				characterEncoding);
	}

}
