package utils;

import com.galrolia.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import main.application.Resources;

/**
 * Salted PBKDF2 password hashes, and the user's expert-mode password. The program keeps only the
 * hash of that password, as "iterations:saltHex:hashHex" in a file of the settings folder; no file
 * means no password is set.
 */
public final class PasswordManager {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int ITERATIONS = 65536;
	private static final int KEY_LENGTH = 256;
	private static final int SALT_LENGTH = 16;

	/**
	 * File holding the hash of the user's expert password.
	 */
	static File passwordFile = new File(Resources.SETTINGS_DIR, "ExpertPassword");

	private PasswordManager() {
	}

	public static byte[] createSalt() throws NoSuchAlgorithmException {
		byte[] salt = new byte[SALT_LENGTH];
		SecureRandom.getInstance("DRBG").nextBytes(salt);
		return salt;
	}

	/**
	 * Two lower-case hex digits per byte, e.g. {1, -1} gives "01ff".
	 */
	public static String toHex(byte[] array) {
		StringBuilder res = new StringBuilder(array.length * 2);
		for (byte b : array) {
			res.append(Character.forDigit((b >> 4) & 0xF, 16));
			res.append(Character.forDigit(b & 0xF, 16));
		}
		return res.toString();
	}

	/**
	 * Reverse of toHex; an odd length or a non-hex digit throws NumberFormatException.
	 */
	public static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("Odd hex length: " + hex);
		}
		byte[] res = new byte[hex.length() / 2];
		for (int i = 0; i < res.length; i++) {
			res[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return res;
	}

	/**
	 * @return "iterations:saltHex:hashHex", everything needed to check a password against it later
	 */
	public static String generateStrongPasswordHash(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		return ITERATIONS + ":" + toHex(salt) + ":" + toHex(hash(password, salt, ITERATIONS));
	}

	/**
	 * True when the user has set an expert password.
	 */
	public static boolean isPasswordSecured() {
		return readStoredHash() != null;
	}

	/**
	 * Stores the hash of the new password; an empty password removes it, so no password is asked
	 * any more.
	 */
	public static void setNewPassword(String password) throws GeneralSecurityException, IOException {
		if (password == null || password.isEmpty()) {
			if (passwordFile.exists() && !passwordFile.delete()) {
				throw new IOException("Cannot remove " + passwordFile);
			}
			return;
		}
		String hash = generateStrongPasswordHash(password, createSalt());
		passwordFile.getParentFile().mkdirs();
		if (!FileUtils.saveFile(passwordFile, hash)) {
			throw new IOException("Cannot save " + passwordFile);
		}
	}

	/**
	 * Checks the password against the stored hash. With no password set the answer is
	 * validIfNotSecured: changing the password then needs no current one, while asking for the
	 * password on purpose still refuses.
	 */
	public static boolean validatePassword(String password, boolean validIfNotSecured) {
		String stored = readStoredHash();
		if (stored == null) {
			return validIfNotSecured;
		}
		return matches(password, stored);
	}

	/**
	 * The vendor's admin password is checked against a hash this program does not hold, so every
	 * password is refused.
	 */
	public static boolean validateGalroliaPassword(String password) {
		return false;
	}

	/**
	 * Null when no password is set. A file that cannot be read gives "", which no password matches,
	 * so a damaged file locks rather than opens.
	 */
	private static String readStoredHash() {
		if (!passwordFile.exists()) {
			return null;
		}
		try {
			return FileUtils.readFile(passwordFile).trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static boolean matches(String password, String stored) {
		String[] parts = stored.split(":");
		if (password == null || parts.length != 3) {
			return false;
		}
		try {
			byte[] expected = fromHex(parts[2]);
			byte[] actual = hash(password, fromHex(parts[1]), Integer.parseInt(parts[0]));
			return MessageDigest.isEqual(expected, actual);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	private static byte[] hash(String password, byte[] salt, int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, KEY_LENGTH);
		try {
			return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		} finally {
			spec.clearPassword();
		}
	}
}
