package com.galrolia.utils.command;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Runs a command line through the system shell (cmd on Windows, sh elsewhere), so "&amp;&amp;"
 * and the other shell operators work.
 */
public final class CommandLine {

	private CommandLine() {
	}

	/**
	 * Waits for the command to end. Its output and a non-zero exit code are logged; nothing is
	 * thrown, so a command missing on this host only leaves a log line.
	 */
	public static void executeCommandLine(String command) {
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/C", command) : new ProcessBuilder("sh", "-c", command);
		// Merged into one stream, so reading standard output alone cannot block while the error
		// stream fills its buffer.
		builder.redirectErrorStream(true);
		try {
			Logger.log(ELogLevel.LOG_DEBUG, "Run command : " + command);
			Process process = builder.start();
			// Read to the end before waitFor(). Waiting first could hang once the command fills
			// the output pipe.
			String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset()).trim();
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				Logger.log(ELogLevel.LOG_WARN, "Command failed (exit code " + exitCode + ") : " + command + "\n" + output);
			} else if (!output.isEmpty()) {
				Logger.log(ELogLevel.LOG_DEBUG, output);
			}
		} catch (IOException e) {
			Logger.log(ELogLevel.LOG_WARN, "Cannot run the command " + command + " : " + e.getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt status so the caller still sees it. Nothing is logged.
			Thread.currentThread().interrupt();
		}
	}
}
