package view.postAcquisition.mda;

/**
 * One captured output line of a running script.
 *
 * <p>Staged in {@code LogBuffer} and drained onto the Application Thread
 * in batches.
 *
 * @param stream origin of the line
 * @param text line content without its terminator, sanitized at intake
 */
public record LogLine(LogLine.Stream stream, String text) {

	/**
	 * SYSTEM marks notices made by LogBuffer itself, such as drop counts.
	 */
	public enum Stream {
		/** Script stdout. */
		STDOUT,
		/** Script stderr. */
		STDERR,
		/** Framework notice. */
		SYSTEM
	}

	/** Builds a system-originated entry. */
	public static LogLine system(String text) {
		return new LogLine(Stream.SYSTEM, text);
	}
}
