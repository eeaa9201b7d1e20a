package view.postAcquisition.mda;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.StyleClassedTextArea;
import org.fxmisc.richtext.model.ReadOnlyStyledDocument;
import org.fxmisc.richtext.util.UndoUtils;

/**
 * Read-only, append-only log console with style classes per line.
 *
 * Follow mode ({@link #followTail}) keeps the view at the bottom while lines
 * are appended; it is recomputed from the scroll position after scrolling,
 * key releases and mouse releases. The backlog is trimmed to
 * {@link #SOFT_CAP_LINES} in follow mode and to {@link #HARD_CAP_LINES}
 * otherwise.
 */
public final class RichConsoleView extends VirtualizedScrollPane<StyleClassedTextArea> {

	private static final int SOFT_CAP_LINES = 5000;
	private static final int HARD_CAP_LINES = 25000;
	private static final double AT_BOTTOM_EPSILON_PX = 6;

	private final StyleClassedTextArea area;
	private final BooleanProperty followTail = new SimpleBooleanProperty(this, "followTail", true);

	private static final Pattern PY_LOG_LEVEL = Pattern
			.compile("\\b(DEBUG|INFO|WARNING|WARN|ERROR|CRITICAL|FATAL)\\b");

	/**
	 * The order matters: the area is created before super() so getContent() returns it.
	 */
	public RichConsoleView() {
		super(newArea());
		this.area = getContent();
		area.setUndoManager(UndoUtils.noOpUndoManager()); // log: no undo history
		// follow mode is recomputed from where the viewport lands (wheel, keys) ...
		addEventFilter(ScrollEvent.ANY, e -> recomputeFollowLater());
		addEventFilter(KeyEvent.KEY_RELEASED, e -> {
			// Shift or shortcut releases only extend a selection and are ignored, unless the key
			// is END.
			if (e.getCode() == KeyCode.END || !(e.isShortcutDown() || e.isShiftDown()))
				recomputeFollowLater();
		});
		// ... while a primary press leaves follow mode until the release decides.
		addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
			if (e.getButton() == MouseButton.PRIMARY)
				followTail.set(false);
		});
		addEventFilter(MouseEvent.MOUSE_RELEASED, e -> {
			if (isOnScrollBar(e))
				recomputeFollowLater();
			else // checked on the next pulse, after the area has handled the release
				Platform.runLater(() -> {
					// a selection keeps follow mode off; otherwise it follows the scroll position:
					if (area.getSelection().getLength() == 0)
						followTail.set(isAtBottom());
				});
		});
		// entering follow mode trims to the soft cap and snaps to the bottom:
		followTail.addListener((obs, was, follows) -> {
			if (follows) {
				mutatePreservingSelection(this::trimToCap);
				showBottom();
			}
		});

		var copy = new MenuItem("Copy");
		copy.setOnAction(e -> area.copy());
		var copyAll = new MenuItem("Copy all");
		copyAll.setOnAction(e -> {
			var content = new ClipboardContent();
			content.putString(area.getText());
			Clipboard.getSystemClipboard().setContent(content);
		});
		var clear = new MenuItem("Clear");
		clear.setOnAction(e -> clearLog());
		area.setContextMenu(new ContextMenu(copy, copyAll, clear));
	}

	private static StyleClassedTextArea newArea() {
		var a = new StyleClassedTextArea();
		a.setEditable(false);
		a.setWrapText(false); // log lines: no wrapping
		a.getStyleClass().add("console-area");
		return a;
	}

	/**
	 * Append a batch of lines, grouping consecutive lines with the same style
	 * class into one styled run.
	 */
	public void appendBatch(List<LogLine> batch) {
		ReadOnlyStyledDocument<Collection<String>, String, Collection<String>> doc = null;
		var run = new StringBuilder();
		String runClass = null;
		for (var line : batch) {
			String cls = styleClassFor(line);
			// A new run starts only when the style changes: lines with styles out, out, err, out
			// become three pieces.
			if (runClass != null && !cls.equals(runClass))
				doc = concatRun(doc, run, runClass);
			runClass = cls;
			run.append(line.text()).append('\n');
		}
		if (runClass != null)
			doc = concatRun(doc, run, runClass);
		final var finalDoc = doc;
		// append + trim; returns the number of chars cut from the head
		var mutate = (IntSupplier) () -> {
			if (finalDoc != null)
				area.replace(area.getLength(), area.getLength(), finalDoc);
			return trimToCap();
		};
		// With no selection in follow mode there is nothing to keep, so the shift is skipped.
		if (followTail.get() && area.getSelection().getLength() == 0)
			mutate.getAsInt();
		else
			mutatePreservingSelection(mutate);
		if (followTail.get())
			showBottom();
	}

	/**
	 * Run {@code mutation}, which returns the number of chars removed from the
	 * head of the document, and shift the selection back by that amount.
	 */
	private void mutatePreservingSelection(IntSupplier mutation) {
		int anchor = area.getAnchor(), caret = area.getCaretPosition();
		int headCut = mutation.getAsInt();
		// clamp: the selection may now lie outside the remaining text:
		int len = area.getLength();
		area.selectRange(Math.min(len, Math.max(0, anchor - headCut)),
				Math.min(len, Math.max(0, caret - headCut)));
	}

	/**
	 * Close one run into a piece and append it to the batch document (null
	 * first). The builder is reset afterwards.
	 */
	private ReadOnlyStyledDocument<Collection<String>, String, Collection<String>> concatRun(
			ReadOnlyStyledDocument<Collection<String>, String, Collection<String>> doc,
			StringBuilder run, String styleClass) {
		ReadOnlyStyledDocument<Collection<String>, String, Collection<String>> piece = ReadOnlyStyledDocument.fromString(run.toString(),
				Collections.emptyList(), Collections.singleton(styleClass), area.getSegOps());
		run.setLength(0);
		return doc == null ? piece : doc.concat(piece);
	}

	private static String styleClassFor(LogLine line) {
		return switch (line.stream()) {
			case STDERR -> "err";
			case SYSTEM -> "sys";
			default -> {
				var m = PY_LOG_LEVEL.matcher(line.text());
				if (m.find())
					yield switch (m.group(1)) {
						case "DEBUG" -> "lvl-debug";
						case "WARNING", "WARN" -> "lvl-warn";
						case "ERROR", "CRITICAL", "FATAL" -> "lvl-error";
						default -> "lvl-info"; // INFO
					};
				yield "out";
			}
		};
	}

	/**
	 * Drop the backlog beyond the current cap. Returns the chars removed, so
	 * positions can be shifted back accordingly.
	 */
	private int trimToCap() {
		int cap = followTail.get() ? SOFT_CAP_LINES : HARD_CAP_LINES;
		// Every line ends with '\n', so the last paragraph is always empty and is not counted.
		int paragraphs = area.getParagraphs().size() - 1; // a trailing newline opens no real paragraph
		int overflow = paragraphs - cap;
		if (overflow <= 0)
			return 0;
		// remember the scroll state before cutting the head:
		var scrollY = area.estimatedScrollYProperty().getValue();
		var total = area.totalHeightEstimateProperty().getValue();
		// Cutting up to the start of paragraph overflow removes exactly overflow lines.
		int cut = area.getAbsolutePosition(overflow, 0); // start of the first surviving paragraph
		area.deleteText(0, cut);
		if (!followTail.get() && scrollY != null && total != null && paragraphs > 0) {
			// Assumes equal-height lines: with 10000 lines in 500000 px, cutting 2000 lines moves
			// the view up 100000 px.
			double cutHeight = total * overflow / (double) (paragraphs + 1); // estimated height of the removed lines
			double target = Math.max(0, scrollY - cutHeight);
			Platform.runLater(() -> { // applied on the next pulse
				// Follow mode may have been turned on before this pulse; then it wins over the
				// restored position.
				if (!followTail.get())
					area.scrollYToPixel(target);
			});
		}
		return cut;
	}

	private void recomputeFollowLater() {
		Platform.runLater(() -> followTail.set(isAtBottom()));
	}

	private static boolean isOnScrollBar(MouseEvent e) {
		for (Node n = e.getTarget() instanceof Node node ? node : null; n != null; n = n.getParent())
			if (n instanceof ScrollBar)
				return true;
		return false;
	}

	private boolean isAtBottom() {
		var total = area.totalHeightEstimateProperty().getValue();
		var scrollY = area.estimatedScrollYProperty().getValue();
		if (total == null || scrollY == null)
			return true;
		// Allows 6 px of slack so a view a few pixels short of the end still follows.
		return scrollY + area.getHeight() >= total - AT_BOTTOM_EPSILON_PX;
	}

	/** Put the last paragraph at the viewport's bottom edge. */
	private void showBottom() {
		area.showParagraphAtBottom(area.getParagraphs().size() - 1);
	}

	private void clearLog() {
		area.deleteText(0, area.getLength());
	}

	/** Dispose of the underlying text area. */
	public void dispose() {
		area.dispose();
	}
}
