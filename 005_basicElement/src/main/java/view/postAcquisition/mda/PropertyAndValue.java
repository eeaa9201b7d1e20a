/*
 * Holds one metadata row: a property name, its shortened display value, and an include checkbox
 * for editing include filters. The checkbox is created lazily and registers the listener passed by
 * the pane.
 */
package view.postAcquisition.mda;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.text.Text;

public class PropertyAndValue {

	/**
	 * A value longer than this is cut: a 35-character value shows its first 30 characters plus
	 * "...".
	 */
	private static final int MAX_VALUE_LENGTH = 30;
	
	private CheckBox includeCb;
	private Text property = new Text();
	private Text value = new Text();
	private ChangeListener<? super Boolean> itemIncludeCbListener;

	public PropertyAndValue(String property, String value, ChangeListener<? super Boolean> itemIncludeCbListener) {
		this.property.setText(property);
		this.itemIncludeCbListener = itemIncludeCbListener;
		setValue(value);
	}
	
	public void setValue(String newValue) {
		var displayedValue = newValue.length() > MAX_VALUE_LENGTH ? newValue.substring(0, MAX_VALUE_LENGTH) + "..." : newValue;
		this.value.setText(displayedValue);
	}
	
	public Text getPropertyText() {
		return property;
	}
	
	public Text getValueText() {
		return value;
	}
	
	/**
	 * Built on first call and reused after, so the listener is added only once per row.
	 */
	public CheckBox getIncludeCb() {
		if(includeCb == null) {
			includeCb = new CheckBox();
			includeCb.selectedProperty().addListener(itemIncludeCbListener);
		}
		return includeCb;
	}

	/**
	 * Returns false when the checkbox has never been created.
	 */
	public boolean isIncluded() {
		return includeCb != null && includeCb.isSelected();
	}

}
