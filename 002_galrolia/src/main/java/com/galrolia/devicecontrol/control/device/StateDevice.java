/*
 * Holds a device whose value is one string picked from a list of named states, with metadata
 * stored at the same index as each state. setValue stores the string form of the input, commits it
 * to the driver and runs value listeners only when the string changed. Methods that add, remove,
 * clear or replace states run the specification listeners, and updateSpecifications reloads the
 * list from the device manager. The configured display type chooses a combo box, radio button or
 * toggle button field.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.StateDisplayType;
import com.galrolia.config.iis.display.data.StateDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceDataInstance;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.StateDeviceComboBoxField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.StateDeviceRadioButtonField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.StateDeviceToggleButtonField;
import com.galrolia.nbo.NBOBaseClass;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class shall be used to any device that has a discrete set of values, being them strings, numbers, ...
 */
public class StateDevice extends SetGetDevice {

	/**
	 * Returned by getDataSize: one datum per value.
	 */
	private static final int DATA_SIZE = 1;
	private static final StateDisplayType DEFAULT_DISPLAY_TYPE = StateDisplayType.COMBO_BOX;

	/// The list of the available states
	protected List<String> values = new ArrayList<>();
	protected List<NBOBaseClass> metadatas = new ArrayList<>();

	/// The selected value
	private String value;
	
	StateDisplayType displayType;
	
	public StateDevice(StateDeviceData stateDeviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
		super(stateDeviceData, shutterData, eventDispatcher, deviceManager, displayContext);
		// The states and their metadata are built from the same instance list, so index i of
		// values matches index i of metadatas until addState, setValues or
		// updateSpecifications change values alone.
		this.values.addAll(stateDeviceData.getInstances().stream().map(StateDeviceDataInstance::getValueId).toList());
		// A missing display type falls back to the combo box.
		this.displayType = stateDeviceData.getDisplayType() == null ? DEFAULT_DISPLAY_TYPE : stateDeviceData.getDisplayType();
		this.metadatas.addAll(stateDeviceData.getInstances().stream().map(StateDeviceDataInstance::getMetadatas).toList());
	}


	@SuppressWarnings("ucd")
	@Override
	public final void setValue(Object newValue) {
		Logger.log(ELogLevel.LOG_TRACE, "["+ this +"] SET DEVICE VALUE -> "+newValue);
		// Any non-null input is accepted as its string form, with no check against the state list;
		// a null input gives null and is ignored.
		final String valString = convertValue(newValue);
		if (valString != null) {
			// Objects.equals lets the first non-null value count as a change even though the
			// stored value starts as null.
			final boolean changed = !Objects.equals(value, valString);
			value = valString;
			
			commitValueToDriver();

			if(changed) {
				runValueListeners();
			}
		}
	}


	@Override
	public String convertValue(Object val) {
		if(val instanceof List<?> && !((List<?>)val).isEmpty()) {
			return convertValue(((List<?>)val).get(0));
		} else if (val != null) {
			// An empty list also lands here and becomes the string "[]".
			return val.toString();
		} else {
			return null;
		}
	}


	/**
	 * @return the value
	 */
	@Override
	public String getValue() {
		return value;
	}

	/**
	 * Add an available state
	 * @param val the state to add
	 */
	public void addState(String val ) {
		
		this.values.add(val);
		
		runSpecificationListeners();
	}

	/**
	 * Clear the available states
	 */
	public void clearValues() {
		this.values.clear();
		
		runSpecificationListeners();
	}

	/**
	 * Update the list of values 
	 * @param newVals the states replacing the current ones
	 */
	public void setValues(List<String> newVals) {
		this.values.clear();
		this.values.addAll(newVals);
		runSpecificationListeners();
	}

	@Override
	public DeviceField<StateDevice> createDeviceField(){
		final DeviceField<StateDevice> field;
		switch(displayType) {
		case COMBO_BOX -> field = new StateDeviceComboBoxField(this);
		case RADIO_BUTTON ->	field = new StateDeviceRadioButtonField(this);
		case TOGGLE_BUTTON ->	field = new StateDeviceToggleButtonField(this);
		default -> field = new StateDeviceComboBoxField(this);
		}
		// Gives the new field the current selection, which may still be null.
		field.setValue(value);
		return field;
	}

	public List<String> getValues() {
		// Returns a copy, so callers cannot change the state list without going through the
		// methods that notify listeners.
		return new ArrayList<>(this.values);
	}
	public NBOBaseClass getMetadata() {
		return getMetadata(getValue());
	}
	public NBOBaseClass getMetadata(String value) {
		// Finds the metadata through the state's position; an unknown state, or one past the end
		// of the metadata list, gives null.
		final int indexOf = values.indexOf(value);
		if(indexOf < 0 || indexOf >= metadatas.size()) return null;
		return metadatas.get(indexOf);
	}

	public int getStateNumber() {
		return this.values.size();
	}

	@Override
	public int getDataSize() {
		return DATA_SIZE;
	}
	@Override
	public boolean isValueValid(Object value) {
		if(value instanceof Number) {
			// Numbers are read as 1-based state positions truncated to int: with 3 states, 1 to 3
			// are valid while 0 and 4 are not, and 2.7 counts as 2.
			final int indexPlus1 = ((Number) value).intValue();
			return indexPlus1 > 0 && indexPlus1 <= values.size(); 
		} else {
			return values.contains(value);
		}
	}
	public void removeState(String state) {
		// Removing the state also removes the metadata at the same index, when there is one, so
		// the two lists stay aligned; listeners run even if the state was absent.
		final int index = this.values.indexOf(state);
		if(index >= 0) {
			this.values.remove(index);
			if(index < metadatas.size()) {
				metadatas.remove(index);
			}
		}
		
		runSpecificationListeners();
	}
	@Override
	public List<Double> getStandardizedValues(List<Object> obj) {
		ArrayList<Double> result = new ArrayList<>();
		for(Object element : obj) {
			// Positions here are 0-based: with states [off, on], the input [on] gives [1.0], and a
			// single unknown element makes the whole result null.
			int index = values.indexOf(element);
			if(index != -1) {
				result.add(Double.valueOf(index));
			} else {
				return null;
			}
		}
		return result;
	}
	@Override
	public void updateSpecifications() throws GalroliaDeviceException {

		final DeviceManager deviceUpdateManager = getDeviceManager();
		if(deviceUpdateManager != null) {
			// Replaces the states with the manager's list and leaves the metadata list unchanged;
			// without a manager the current states are kept.
			values.clear();
			values.addAll(deviceUpdateManager.getAvailableValues(getIdentifier()));
		}
		super.updateSpecifications();
	}
	@Override
	public DeviceConstraint getConstraint() {
		return new DeviceConstraint(values);
	}
}
