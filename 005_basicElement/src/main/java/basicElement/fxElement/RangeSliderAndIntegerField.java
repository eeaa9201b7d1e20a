package basicElement.fxElement;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

import org.controlsfx.control.RangeSlider;

/**
 * Double slider with integer fields custom Control
 */
public class RangeSliderAndIntegerField extends HBox {
	private RangeSlider slider;
	private IntegerMinMaxField lowField;
	private IntegerMinMaxField highField;

	/**
	 * Re-entrancy guard: true while no sync is in progress, so a field change pushed to the slider
	 * does not echo back into the field.
	 */
	private boolean firstChange = true;

	/**
	 * Constructor with initial bounds
	 * @param min min bound
	 * @param max max bound
	 * @param lowValue initial low value
	 * @param hightValue initial high value
	 */
	public RangeSliderAndIntegerField(int min, int max, int lowValue, int hightValue) {
		this.getStyleClass().add("rangeSliderAndIntegerField");
		
		slider = new RangeSlider(min, max, lowValue, hightValue);
		HBox.setHgrow(slider, Priority.ALWAYS);

		Text separator = new Text("-");

		lowField = new IntegerMinMaxField(min, max, lowValue);
		highField = new IntegerMinMaxField(min, max, hightValue);

		getChildren().addAll(slider, lowField, separator, highField);

		lowField.valueProperty().addListener((obs, ov, nv) -> {
			if (firstChange) {
				firstChange = false;
				// Field n maps to slider n - 0.5 and slider v back to (int)(v + 0.5); e.g. field 5
				// gives slider 4.5, which rounds back to 5.
				slider.setLowValue(nv.intValue() - 0.5);
				firstChange = true;
			}
		});
		slider.lowValueProperty().addListener((obs, ov, nv) -> {
			if (firstChange) {
				firstChange = false;
				lowField.valueProperty().set((int) (nv.doubleValue() + 0.5));
				firstChange = true;
			}
		});

		highField.valueProperty().addListener((obs, ov, nv) -> {
			if (firstChange) {
				firstChange = false;
				slider.setHighValue(nv.intValue() - 0.5);
				firstChange = true;
			}
		});
		slider.highValueProperty().addListener((obs, ov, nv) -> {
			if (firstChange) {
				firstChange = false;
				highField.valueProperty().set((int) (nv.doubleValue() + 0.5));
				firstChange = true;
			}
		});
	}

	/**
	 * Constructor with default 1 bounds
	 */
	public RangeSliderAndIntegerField() {
		// Degenerate 1..1 range used until setSlider sets real bounds.
		this(1, 1, 1, 1);
	}
	
	/**
	 * set slider bounds,values and field bounds
	 * @param min min bound
	 * @param max max bound
	 * @param lowValue low value
	 * @param highValue high value
	 */
	public void setSlider(int min, int max, int lowValue, int highValue) {
		slider.setMin(min);
		slider.setMax(max);

		// Field bounds are set before the values, so the values pushed down from the slider are
		// limited to the new range.
		lowField.setMin(min); lowField.setMax(max);
		highField.setMin(min); highField.setMax(max);

		// These go through the slider listeners, so the fields pick up the rounded integers.
		slider.setLowValue(lowValue);
		slider.setHighValue(highValue);
	}
	
	/**
	 * @return low value integer property
	 */
	public IntegerProperty lowValueProperty() { return lowField.valueProperty(); }
	
	/**
	 * @return high value integer property
	 */
	public IntegerProperty highValueProperty() { return highField.valueProperty(); }
	
	/**
	 * @return min double property
	 */
	public DoubleProperty minProperty() { return slider.minProperty(); }
	
	/**
	 * @return max double property
	 */
	public DoubleProperty maxProperty() { return slider.maxProperty(); }
	
	/**
	 * set low and high value to min and max
	 */
	public void fullRange() {
		slider.setLowValue(slider.getMin());
		slider.setHighValue(slider.getMax());
	}
}
