/*
 * Runs Main in a separate JVM so that its exit does not end the test run, then checks the text
 * printed for the info arguments.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MainTest {

	/** Every argument is handled in turn; the info ones print, an unknown one is reported, then exit 0. */
	@Test
	void infoArgumentsPrintAndExitWithoutTheGui() throws Exception {
		// The child uses the same java binary and classpath as the test, with stderr merged so the
		// unknown-argument report lands in the same stream.
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Main.class.getName(), "--version", "--commit", "--patch", "--bogus")
				.redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), out);
		// The outputs must come in argument order, one per line, ending with the report for
		// --bogus.
		String expected = String.join(System.lineSeparator(), "9.5.1", Main.getCommit(), Main.getPatch(), "Unknown argument : --bogus");
		assertTrue(out.contains(expected), out);
		assertFalse(out.contains("Start application"), out);
	}
}
