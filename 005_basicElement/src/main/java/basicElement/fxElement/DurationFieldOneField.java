/*
 * Edits a duration in one text field laid out like DEFAULT_DURATION, in overwrite mode. Only
 * digits are accepted. Typing replaces the digit at the caret and skips over unit letters, and
 * deleting writes a 0 back. Every text change reparses the four fixed-position digit groups into
 * the unit properties, and the total in milliseconds is bound to those.
 */
package basicElement.fxElement;

import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.fx.widgets.InscTextField;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.Node;
import javafx.scene.control.IndexRange;
import javafx.scene.input.KeyEvent;

public class DurationFieldOneField extends InscTextField implements DurationField {

	private static final String DEFAULT_DURATION = "00h00min00s000ms";

	/**
	 * Both maps are indexed by caret position, 0 to 16. addMap gives the digit to overwrite when
	 * typing, or -1 past the last digit. deleteMap gives the end of the digit to zero when
	 * deleting, or -1 at the start. For example, typing at caret 2, before 'h', overwrites index
	 * 3.
	 */
	private int[] addMap = new int[] { 0, 1, 3, 3, 4, 8, 8, 8, 8, 9, 11, 11, 12, 13, -1, -1, -1 };
	private int[] deleteMap = new int[] { -1, 1, 2, 2, 4, 5, 5, 5, 5, 9, 10, 10, 12, 13, 14, 14, 14 };

	private IntegerProperty hours = new SimpleIntegerProperty(0);
	private IntegerProperty minutes = new SimpleIntegerProperty(0);
	private IntegerProperty secondes = new SimpleIntegerProperty(0);
	private IntegerProperty millisecondes = new SimpleIntegerProperty(0);
	private LongProperty totalDuration = new SimpleLongProperty();

	public DurationFieldOneField() {
		super(DEFAULT_DURATION);
		addEventFilter(KeyEvent.KEY_TYPED, k -> {
			if (!"0123456789".contains(k.getCharacter())) {
				k.consume();
			}
		});

		textProperty().addListener((obs, ov, nv) -> {
			// Positions are fixed, so any text set here must keep the DEFAULT_DURATION layout, or
			// the wrong characters get parsed.
			hours.set(Integer.parseInt(getText(0, 2)));
			minutes.set(Integer.parseInt(getText(3, 5)));
			secondes.set(Integer.parseInt(getText(8, 10)));
			millisecondes.set(Integer.parseInt(getText(11, 14)));
		});

		totalDuration.bind(hours.multiply(60).add(minutes).multiply(60).add(secondes).multiply(1000).add(millisecondes));

	}	

	@Override
	public void replaceText(int start, int end, String text) {
		if (!text.isEmpty()) {
			int newStart = addMap[start];
			int newEnd = newStart + 1;
			if (newStart != -1) {
				super.replaceText(newStart, newEnd, text);
			}
		} else {
			int newEnd = deleteMap[end];
			int newStart = newEnd - 1;

			if (newEnd != -1) {
				// For example, a backspace at caret 3 gives deleteMap 2, so index 1 becomes 0 and
				// the caret moves to 1.
				super.replaceText(newStart, newEnd, "0");

				positionCaret(newStart);
			}
		}

	}

	public void replaceText(IndexRange range, String text) {
		super.replaceText(range.getStart(), range.getEnd(), text);
	}

	public void replaceSelection(String replacement) {

	}

	public IntegerProperty hoursProperty() {
		return hours;
	}

	public IntegerProperty minutesProperty() {
		return minutes;
	}

	public IntegerProperty secondsProperty() {
		return secondes;
	}

	public IntegerProperty millisecondesProperty() {
		return millisecondes;
	}
	
	@Override
	public LongProperty totalDurationProperty() {
		return totalDuration;
	}
	
	@Override
	public void setTotalDuration(long totalMs) {
		textProperty().set(DateUtils.convertTime(totalMs));
	}
	
	@Override
	public long getTotalDuration() {
		return totalDuration.get();
	}

	@Override
	public Node getNode() {
		return this;
	}

}
