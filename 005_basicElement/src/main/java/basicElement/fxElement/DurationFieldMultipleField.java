/*
 * Edits a duration with four integer spinners, each followed by a unit label, and keeps them in
 * step with a total in milliseconds. Editing a spinner recomputes the total, and setting the total
 * splits it back into the spinners. The updating flag lets only the first direction run, so the
 * spinner writes made while splitting do not trigger a recomputation. Each label mirrors its
 * spinner's focus and hover through CSS pseudo-classes, and Enter moves focus to the next spinner.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.application.Platform;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

public class DurationFieldMultipleField extends HBox implements DurationField {

	private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("fieldSelected");
	private static final PseudoClass HOVER = PseudoClass.getPseudoClass("fieldHover");

	private static final int MAX_HOURS = 9999;
	private static final int MAX_MINUTES = 59;
	private static final int MAX_SECONDES = 59;
	private static final int MAX_MILLISECONDES = 999;

	private ObjectProperty<Integer> hours;
	private ObjectProperty<Integer> minutes;
	private ObjectProperty<Integer> secondes;
	private ObjectProperty<Integer> millisecondes;	
	private LongProperty totalDuration = new SimpleLongProperty();

	/**
	 * Set while updateIndividualFields or updateTotalDuration runs; the other method does nothing
	 * while it is true.
	 */
	private boolean updating = false;

	private SpinnerInteger hoursField = new SpinnerInteger(0, MAX_HOURS, 0);
	private SpinnerInteger minutesField = new SpinnerInteger(0, MAX_MINUTES, 0);
	private SpinnerInteger secondesField = new SpinnerInteger(0, MAX_SECONDES, 0);
	private SpinnerInteger millisecondesField = new SpinnerInteger(0, MAX_MILLISECONDES, 0);


	public DurationFieldMultipleField() {
		Label hourLabel = new Label("h");
		Label minLabel = new Label("min");
		Label secLabel = new Label("s");
		Label msLabel = new Label("ms");

		getChildren().add(hoursField);
		getChildren().add(hourLabel);
		getChildren().add(minutesField);
		getChildren().add(minLabel);
		getChildren().add(secondesField);
		getChildren().add(secLabel);
		getChildren().add(millisecondesField);
		getChildren().add(msLabel);
		
		this.getStyleClass().add("durationMultiField");

		// Each call wires one spinner. The milliseconds spinner has no next field, so Enter does
		// nothing there.
		hours = initProperty(hoursField, hourLabel, minutesField);
		minutes = initProperty(minutesField, minLabel, secondesField);
		secondes = initProperty(secondesField, secLabel, millisecondesField);
		millisecondes = initProperty(millisecondesField, msLabel, null);
		
		totalDuration.addListener((obs,ov,nv)->updateIndividualFields());
	}

	private ObjectProperty<Integer> initProperty(SpinnerInteger field, Label label, SpinnerInteger nextField) {
		label.getStyleClass().add("unitLabel");
		
		field.getEditor().focusedProperty().addListener((obs, ov, nv) -> {
			if (nv) {
				// Deferred so the selection happens after the focus change is processed, leaving
				// the whole number selected for overtyping.
				Platform.runLater((field.getEditor())::selectAll);
			}
			label.pseudoClassStateChanged(SELECTED, nv);
		});

		field.hoverProperty().addListener((obs, ov, nv) -> {
			label.pseudoClassStateChanged(HOVER, nv);
		});

		if (nextField != null) {
			field.getEditor().setOnKeyReleased(event -> {
				if (KeyCode.ENTER == event.getCode())
					nextField.getEditor().requestFocus();
			});
		}

		// The returned property is the value factory's own value, so setting hours and the other
		// units writes straight into the spinner.
		ObjectProperty<Integer> objProperty = field.getValueFactory().valueProperty();
		objProperty.addListener((obs, ov, nv) -> updateTotalDuration());
		return objProperty;
	}
	
	
	private void updateIndividualFields() {
		if (!updating) {
			updating = true;
			// Splits by successive division. For example, 3,723,456 ms gives 456 ms and 3,723 s;
			// that gives 3 s and 62 min; that gives 2 min and leaves 1 h.
			long tmp = totalDuration.get();
			
			millisecondes.set((int)(tmp%1000));
			tmp = tmp/1000;			
			secondes.set((int)(tmp % 60));
			tmp = tmp/60;
			minutes.set((int)(tmp % 60));
			tmp = tmp/60;
			// Hours take the whole remainder, with no modulo.
			hours.set((int)(tmp));
			updating=false;
		}
	}
	
	private void updateTotalDuration() {
		if (!updating) {
			updating = true;
			// The arithmetic is long from the first multiplication, so large hour counts do not
			// overflow int. Null spinner values count as 0.
			totalDuration.set((((getHours()*60L+getMinutes())*60L+getSeconds())*1000L+getMilliseconds()));
			updating = false;
		}
	}
	
	private int getMilliseconds() {
		return millisecondes.get() == null ? 0 : millisecondes.get();
	}
	
	private int getSeconds() {
		return secondes.get() == null ? 0 : secondes.get(); 
	}
	
	private int getMinutes() {
		return minutes.get() == null ? 0 : minutes.get();
	}
	
	private int getHours() {
		return hours.get() == null ? 0 : hours.get();
	}

	public Node getNode() {
		return this;
	}

	public ObjectProperty<Integer> hoursProperty() {
		return hours;
	}


	public ObjectProperty<Integer> minutesProperty() {
		return minutes;
	}

	public ObjectProperty<Integer> secondsProperty() {
		return secondes;
	}

	public ObjectProperty<Integer> millisecondesProperty() {
		return millisecondes;
	}	
	
	@Override
	public LongProperty totalDurationProperty() {
		return totalDuration;
	}
	
	@Override
	public void setTotalDuration(long totalMs) {
		totalDuration.set(totalMs);
	}
	
	@Override
	public long getTotalDuration() {
		return totalDuration.get();
	}

}
