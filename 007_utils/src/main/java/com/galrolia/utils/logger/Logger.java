package com.galrolia.utils.logger;

import com.galrolia.api.logging.ELogLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The interface's own log. A message is kept when its level is at or above the display level
 * (LOG_OFF messages therefore always pass, which the start banner relies on).
 * <p>
 * Until {@link #createLog()} runs, messages go to the console. Afterwards they go to a file in
 * {@link #LOG_DIR}, and in debug mode to the console as well.
 */
public final class Logger {

	/**
	 * Relative to the working directory; the device API and the acquisitions write their logs
	 * there too.
	 */
	public static final String LOG_DIR = "logs";

	private static final DateTimeFormatter LINE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

	/**
	 * Volatile, so a level or mode set on one thread is seen by logging threads without taking the
	 * lock.
	 */
	private static volatile ELogLevel displayLevel = ELogLevel.LOG_INFO;
	private static volatile boolean debugMode = false;
	private static PrintStream logFile;

	private Logger() {
	}

	public static void log(ELogLevel level, Object message) {
		// Filtered before formatting, so a dropped message never has its toString called.
		if (!isLogLevelEnabled(level)) {
			return;
		}
		// The LOG_ prefix is cut, so LOG_INFO shows as [INFO].
		String line = LocalDateTime.now().format(LINE_DATE) + " [" + level.name().replace("LOG_", "") + "] ["
				+ Thread.currentThread().getName() + "] " + message;
		// Same lock as the static synchronized createLog, so logFile is read under the lock that
		// sets it, and lines from several threads do not interleave.
		synchronized (Logger.class) {
			if (logFile != null) {
				logFile.println(line);
			}
			if (logFile == null || debugMode) {
				System.out.println(line);
			}
		}
	}

	public static boolean isLogLevelEnabled(ELogLevel level) {
		// A larger swig value is a more severe level.
		return level.swigValue() >= displayLevel.swigValue();
	}

	public static ELogLevel getDisplayLevel() {
		return displayLevel;
	}

	/**
	 * A null level is ignored, so the current one is kept.
	 */
	public static void setDisplayLevel(ELogLevel level) {
		if (level != null) {
			displayLevel = level;
		}
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Opens LOG_DIR/interfaceLog_&lt;date&gt;.txt, one file per run. A second call keeps the file
	 * already open. When the file cannot be opened, the log stays on the console.
	 */
	public static synchronized void createLog() {
		if (logFile != null) {
			return;
		}
		File dir = new File(LOG_DIR);
		dir.mkdirs();
		// Named to the second and opened in append mode, so two runs started in the same second
		// share one file.
		File file = new File(dir, "interfaceLog_" + LocalDateTime.now().format(FILE_DATE) + ".txt");
		try {
			// Autoflush makes each println reach the file at once.
			logFile = new PrintStream(new FileOutputStream(file, true), true, StandardCharsets.UTF_8);
		} catch (FileNotFoundException e) {
			System.err.println("Cannot open the log file " + file.getAbsolutePath() + " : " + e.getMessage());
		}
	}
}
