/*
 * Wraps a PresetChannel with an observable remove flag and name, so a list of presets can be bound
 * to controls that mark presets for removal.
 */
package view.configuration.camera;

import basicElement.mda.summary.PresetChannel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CameraPresetToRemove {

	private PresetChannel preset;
	private final BooleanProperty remove;
	private final StringProperty name;

	public CameraPresetToRemove(PresetChannel preset) {
		super();
		this.preset = preset;
		this.remove = new SimpleBooleanProperty();
		// The name is copied once, so later renames of the preset are not reflected.
		this.name = new SimpleStringProperty(preset.getName());
	}
	
	public BooleanProperty removeProperty() {
		return remove;
	}
	
	public StringProperty nameProperty() {
		return name;
	}
	
	/**
	 * Returns the same property as removeProperty, not a boolean.
	 */
	public BooleanProperty isRemoved() {
		return remove;
	}
	
	public String getName()  {
		return name.get();
	}

	public PresetChannel getPreset() {
		return preset;
	}
	
}
