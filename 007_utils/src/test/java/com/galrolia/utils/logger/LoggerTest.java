/*
 * Checks Logger's level filter by capturing System.out, which receives the messages while no log
 * file is open.
 */
package com.galrolia.utils.logger;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.api.logging.ELogLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LoggerTest {

	@Test
	void keepsMessagesAtOrAboveTheDisplayLevel() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ELogLevel previous = Logger.getDisplayLevel();
		System.setOut(new PrintStream(out, true));
		try {
			// With WARN as the display level, INFO is dropped and ERROR is kept.
			Logger.setDisplayLevel(ELogLevel.LOG_WARN);
			Logger.log(ELogLevel.LOG_INFO, "info message");
			Logger.log(ELogLevel.LOG_ERROR, "error message");
			// At LOG_OFF only LOG_OFF messages pass, so the banner prints while FATAL is refused.
			Logger.setDisplayLevel(ELogLevel.LOG_OFF);
			Logger.log(ELogLevel.LOG_OFF, "banner");
			assertFalse(Logger.isLogLevelEnabled(ELogLevel.LOG_FATAL));
		} finally {
			// Both the display level and System.out are static state shared with other tests, so
			// they are restored even when the body fails.
			System.setOut(console);
			Logger.setDisplayLevel(previous);
		}
		String printed = out.toString();
		assertFalse(printed.contains("info message"));
		assertTrue(printed.contains("[ERROR]") && printed.contains("error message"));
		assertTrue(printed.contains("banner"));
	}
}
