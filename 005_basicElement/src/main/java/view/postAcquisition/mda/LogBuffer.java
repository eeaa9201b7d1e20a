package view.postAcquisition.mda;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;

/**
 * Bounded, rate-limited handoff between the background line readers and
 * the FX thread. A burst is bounded in memory and an idle console costs
 * no timer work.
 *
 * <p>Lifecycle: {@link #publish} wakes a display-synchronized drain timer
 * (started lazily on the first line); the timer drains up to a fixed
 * number of lines per frame, hands the batch to the FX sink, and stops
 * itself after {@value #IDLE_FRAMES_BEFORE_SLEEP} idle frames. Dropped-line
 * counts are reported as an in-line system message, so truncation is
 * visible in the output. After a run of sink failures the drain suspends
 * entirely instead of spinning hot.
 *
 * <p>All publish-side methods are thread-safe. {@link #dispose} must be
 * called on the FX thread; afterwards publishing is a no-op.
 */
public final class LogBuffer {

	/** Longest line (characters) kept for display; longer lines are
	 *  truncated with a marker. */
	private static final int MAX_LINE_CHARS = 8_192;
	private static final String TRUNCATION_SUFFIX = " …[line truncated]";
	/** Staged-line cap (count)... */
	private static final int STAGING_CAP = 50_000;
	/** ...and budget in staged chars. */
	private static final long STAGING_CHAR_BUDGET = 8_000_000;
	/** Lines drained per animation frame. */
	private static final int DRAIN_PER_FRAME = 8_000;
	/** Empty frames before the (already idle) timer stops itself. */
	private static final int IDLE_FRAMES_BEFORE_SLEEP = 120;
	/** Consecutive drain failures before the drain suspends: the console
	 *  degrades to "stopped updating" instead of spinning hot. */
	private static final int SINK_FAILURES_BEFORE_SUSPEND = 60;

	/** CSI escape sequences (e.g. colors), stripped at intake. */
	private static final Pattern ANSI_SEQUENCE =
			Pattern.compile("\u001b\\[[0-9;?]*[ -/]*[@-~]");

	private final ConcurrentLinkedQueue<LogLine> staged = new ConcurrentLinkedQueue<>();
	private final AtomicInteger stagedCount = new AtomicInteger();
	private final AtomicLong stagedChars = new AtomicLong();
	private final AtomicLong droppedSinceDrain = new AtomicLong();
	private final AtomicBoolean timerActive = new AtomicBoolean();
	private volatile boolean disposed;
	private final AnimationTimer drainTimer;
	private int emptyFrames;
	private int sinkFailures;

	/**
	 * @param fxSink receives one non-empty batch per frame, on the FX thread
	 */
	public LogBuffer(Consumer<List<LogLine>> fxSink) {
		this.drainTimer = new AnimationTimer() {
			@Override
			public void handle(long now) {
				drain(fxSink);
			}
		};
	}

	/** Stops the render loop; FX thread only. */
	private void stop() {
		drainTimer.stop();
		timerActive.set(false);
	}

	/** Stops the render loop and releases queued lines; FX thread only. */
	public void dispose() {
		disposed = true;
		stop();
		staged.clear();
		stagedCount.set(0);
		stagedChars.set(0);
	}

	/** Stages a line; may drop it (counted) under overload. Any thread. */
	public void publish(LogLine line) {
		if (disposed) {
			return;
		}
		line = sanitize(line);
		// The slot is reserved first and given back on overflow, so concurrent producers can never
		// push the count past STAGING_CAP.
		if (stagedCount.incrementAndGet() > STAGING_CAP) {
			stagedCount.decrementAndGet();
			countDrop();
			return;
		}
		int chars = line.text().length();
		// The char budget is reserved the same way; on failure both the chars and the count slot
		// already taken are released.
		if (stagedChars.addAndGet(chars) > STAGING_CHAR_BUDGET) {
			stagedChars.addAndGet(-chars);
			stagedCount.decrementAndGet();
			countDrop();
			return;
		}
		staged.add(line);
		wake();
	}

	private static LogLine sanitize(LogLine line) {
		String t = line.text();
		// Only strings holding an escape character pay for the regex.
		if (t.indexOf('\u001b') >= 0) {
			t = ANSI_SEQUENCE.matcher(t).replaceAll("");
		}
		// CRLF endings, then progress-bar lines: terminal passthrough
		// would overwrite in place, append-only display keeps the last
		// rewrite of the line.
		if (!t.isEmpty() && t.charAt(t.length() - 1) == '\r') {
			t = t.substring(0, t.length() - 1);
		}
		// Keeps the text after the last carriage return: "10%\r50%\r90%" becomes "90%".
		int cr = t.lastIndexOf('\r');
		if (cr >= 0) {
			t = t.substring(cr + 1);
		}
		if (t.length() > MAX_LINE_CHARS) {
			t = t.substring(0, MAX_LINE_CHARS) + TRUNCATION_SUFFIX;
		}
		// The original record is reused when nothing changed.
		return t.equals(line.text()) ? line : new LogLine(line.stream(), t);
	}

	private void countDrop() {
		droppedSinceDrain.incrementAndGet();
		// Make sure someone drains; a drop storm must not stall the
		// notice behind an idle timer.
		wake();
	}

	/** Starts the drain timer if idle; callable from any thread. */
	private void wake() {
		// The compare-and-set ensures only one caller schedules a start while the timer is idle.
		if (disposed || !timerActive.compareAndSet(false, true)) {
			return;
		}
		if (Platform.isFxApplicationThread()) {
			drainTimer.start();
		} else {
			Platform.runLater(() -> {
				// Skips the start if dispose or an idle stop ran before this task.
				if (timerActive.get() && !disposed) {
					drainTimer.start();
				}
			});
		}
	}

	/** FX thread: one frame's budgeted batch, then self-stop when idle. */
	private void drain(Consumer<List<LogLine>> fxSink) {
		List<LogLine> batch = null;
		int n = 0;
		long chars = 0;
		LogLine line;
		// Caps one frame at DRAIN_PER_FRAME lines; the rest waits for later frames.
		while (n < DRAIN_PER_FRAME && (line = staged.poll()) != null) {
			if (batch == null) {
				batch = new ArrayList<>(256);
			}
			batch.add(line);
			n++;
			chars += line.text().length();
		}
		if (n > 0) {
			stagedCount.addAndGet(-n);
			stagedChars.addAndGet(-chars);
		}
		// The drop notice is appended after the drained lines, so it shows where truncation
		// happened.
		long skipped = droppedSinceDrain.getAndSet(0);
		if (skipped > 0) {
			if (batch == null) {
				batch = new ArrayList<>(1);
			}
			batch.add(LogLine.system(
					"… " + skipped + " lines dropped (script outpaced the display)"));
		}
		if (batch == null) {
			if (++emptyFrames >= IDLE_FRAMES_BEFORE_SLEEP) {
				emptyFrames = 0;
				// Clear the flag first, then re-check: a producer staging
				// between the two steps either finds the flag cleared and
				// restarts the timer, or this recheck sees its line.
				timerActive.set(false);
				if (stagedCount.get() > 0) {
					wake();
				} else {
					drainTimer.stop();
				}
			}
			return;
		}
		emptyFrames = 0;
		try {
			fxSink.accept(batch);
			sinkFailures = 0;
		} catch (RuntimeException ex) {
			sinkFailures++;
			// Only the first three failures in a run are printed, to keep stderr from flooding.
			if (sinkFailures <= 3) {
				System.err.println("Console sink failed; " + batch.size() + " lines lost:");
				ex.printStackTrace();
			}
			// The failing batch is dropped whole so it cannot wedge the loop.
			if (sinkFailures >= SINK_FAILURES_BEFORE_SUSPEND) {
				System.err.println("Console sink failing persistently; suspending drain.");
				stop();
			}
		}
	}
}
