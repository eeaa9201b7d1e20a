/*
 * Runs the expert-password store against a per-test temporary file: before each test the static
 * password file path is swapped for one inside a fresh JUnit temporary folder, and after it the
 * saved path is put back. The program's own password file is therefore never read or overwritten,
 * and each test starts with no password stored.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordManagerTest {

	private File savedFile;

	@BeforeEach
	void useTemporaryFile(@TempDir Path dir) {
		// Kept so that restoreFile can put the shared static path back once the test ends.
		savedFile = PasswordManager.passwordFile;
		PasswordManager.passwordFile = dir.resolve("ExpertPassword").toFile();
	}

	@AfterEach
	void restoreFile() {
		PasswordManager.passwordFile = savedFile;
	}

	@Test
	void anExpertPasswordSetValidatesAndAWrongOneIsRefused() throws Exception {
		PasswordManager.setNewPassword("s3cret");
		assertTrue(PasswordManager.isPasswordSecured());
		assertTrue(PasswordManager.validatePassword("s3cret", false));
		assertFalse(PasswordManager.validatePassword("secret", true));
		assertFalse(PasswordManager.validateGalroliaPassword("s3cret"));

		// an empty new password removes it
		PasswordManager.setNewPassword("");
		assertFalse(PasswordManager.isPasswordSecured());
	}

	@Test
	void withoutPasswordOnlyTheCallerDecidesAndTheAdminPasswordIsRefused() {
		assertFalse(PasswordManager.isPasswordSecured());
		// With no password stored, validatePassword returns the boolean passed as its second
		// argument, as the true and false cases here show.
		assertTrue(PasswordManager.validatePassword("", true));
		assertFalse(PasswordManager.validatePassword("", false));
		assertFalse(PasswordManager.validateGalroliaPassword(""));
	}

}
