/*
 * Wraps one stage position (a PositionObj) for editing. Per-axis values start as the loaded
 * parameter map and become editable DeviceFields, which are created lazily from the controller's
 * axis list the first time fields are requested. The class also keeps optional per-channel
 * exposure overrides keyed by ChannelObjView, or by a null key when channels are inactive; these
 * are loaded from either a per-group array or a legacy per-camera array. getData rebuilds a
 * PositionObj from the fields once they exist, otherwise from the stored map, and writes one
 * exposure per channel group. Static factories wrap a label and a tag editor as observable values
 * for table cells.
 */
package view.configuration.mda;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.widgets.FilteredTextField;

import controller.configuration.mda.AbstractMultiPositionsCtrl;
import controller.configuration.mda.ChannelDimensionCtrl;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import utils.Utilities;

public class StagePoint extends XyElemView<PositionObj> {
	
	/**
	 * Null until initialize runs; once it exists it takes precedence over paramMap in toString and
	 * getParameterMap.
	 */
	private Map<SubDeviceId, DeviceField<?>> fields;
	private AbstractMultiPositionsCtrl ctrl;
	/**
	 * Values as loaded; used to seed the fields and as the fallback source while fields is still
	 * null.
	 */
	private Map<SubDeviceId, ChannelElement> paramMap;
	private BooleanProperty customExposureUsed = new SimpleBooleanProperty(false);
	/**
	 * Keyed by channel view; the null key holds the single exposure used when the channel
	 * dimension is inactive.
	 */
	private Map<ChannelObjView, Double> customExposure = new HashMap<>();
	
	/**
	 * The customExposureUsed property object is shared with the source point, so toggling one
	 * toggles the other, while the exposure entries are copied into this point's own map. Fields
	 * are not copied and will be rebuilt lazily.
	 */
	public StagePoint(AbstractMultiPositionsCtrl ctrl, StagePoint stagePoint) {
		super(stagePoint);
		this.ctrl = ctrl;
		paramMap = stagePoint.getParameterMap();
		customExposureUsed = stagePoint.customExposureUsed;
		customExposure.putAll(stagePoint.customExposure);
	}
	
	public StagePoint(AbstractMultiPositionsCtrl ctrl, PositionObj position) {
		super(position);
		this.ctrl = ctrl;
		paramMap = position.getAllElements();
		double[] exposurePerGroup = position.getExposurePerChannelGroup();
		double[] legacyExposurePerCamera = position.getLegacyExposurePerCamera();
		// Overrides are enabled only when the controller has a channel dimension and the position
		// carries at least one exposure array.
		customExposureUsed.set(ctrl.getChannels() != null && 
				(exposurePerGroup != null || legacyExposurePerCamera != null));
		
		if (customExposureUsed.get()) {
			boolean channelsActived = ctrl.getChannels().isActived();
			// The per-group array wins when both arrays are present.
			if (exposurePerGroup != null) {
				loadExposurePerGroup(exposurePerGroup, channelsActived);
			} else {
				loadLegacyExposurePerCamera(legacyExposurePerCamera, channelsActived);
			}
		}
	}
	
	private void loadExposurePerGroup(double[] exposurePerGroup, boolean channelsActived) {
		if (channelsActived) {
			List<ChannelObjView> channels = ctrl.getChannels().getData();
			// Pairs the i-th channel with the i-th value and stops at the shorter list. For
			// example, with 3 channels and 2 values the third channel gets no entry, and getData
			// falls back to that channel's own exposure.
			for (int groupIdx = 0; groupIdx < channels.size() && groupIdx < exposurePerGroup.length; groupIdx++) {
				customExposure.put(channels.get(groupIdx), exposurePerGroup[groupIdx]);
			}
		} else if (exposurePerGroup.length > 0) {
			customExposure.put(null, exposurePerGroup[0]);
		}
	}
	
	private void loadLegacyExposurePerCamera(double[] exposurePerCamera, boolean channelsActived) {
		if (channelsActived) {
			int cameraIdx = 0;
			for (ChannelObjView chan : ctrl.getChannels().getData()) {
				if (cameraIdx < exposurePerCamera.length) {
					customExposure.put(chan, exposurePerCamera[cameraIdx]);
				}
				// The legacy array has one entry per camera, so each channel takes the value at
				// its first camera's index and then skips past its cameras. For example, channels
				// with 2 and 1 cameras read indices 0 and 2.
				cameraIdx += chan.getCamera().size();
			}
		} else if (exposurePerCamera.length > 0) {
			customExposure.put(null, exposurePerCamera[0]);
		}
	}
	
	/**
	 * Unlike the other constructors, this one leaves customExposureUsed false and customExposure
	 * empty.
	 */
	public StagePoint(StagePoint point) {
		super(point);
		ctrl = point.ctrl;
		paramMap = point.getParameterMap();
	}
	
	/**
	 * Builds one field per axis, valued from paramMap when the axis id is present and otherwise
	 * from the device's current value. The raw cast lets the value be set on a wildcard-typed
	 * field.
	 */
	private void initialize() {
		if (fields == null) {
			fields = new HashMap<>();
			for (SetGetDevice device : ctrl.getAxisList()) {
				DeviceField<?> deviceField = device.createSimpleField();
				fields.put(device.getIdentifier(), deviceField);
				if (paramMap != null && paramMap.containsKey(device.getIdentifier())) {
					((DeviceField) deviceField).setValue(paramMap.get(device.getIdentifier()).getValue());
				} else {
					((DeviceField) deviceField).setValue(device.getValue());
				}
			}
		}
	}
	
	/**
	 * Forces field creation; callers get a read-only view.
	 */
	public Map<SubDeviceId, DeviceField<?>> getFields() {
		initialize();
		return Collections.unmodifiableMap(fields);
	}
	
	@Override
	public void clear() {
		// After this runs, fields stays non-null but empty, so initialize will not rebuild it and
		// getParameterMap returns an empty map.
		if (fields != null) {
			for (DeviceField<?> field : fields.values()) 
				field.clear();
			fields.clear();
		}
		super.clear();
	}
	
	@Override
	public String toString() {
		if (fields != null) {
			// LinkedHashMap keeps the iteration order of the fields map in the printed output.
			Map<SubDeviceId, ChannelElement> parameters = new LinkedHashMap<>();
			for (DeviceField<?> field : fields.values())
				parameters.put(field.getDevice().getIdentifier(), field.getChannelElement());
			return parameters.toString();
		} else if (paramMap != null) {
			return paramMap.toString();
		} else {
			return "{}";
		}
	}
	
	@Override
	public PositionObj getData() {
		Map<SubDeviceId, ChannelElement> parameters = getParameterMap();
		
		double[] exposure = null;
		// The exposure array stays null unless overrides are enabled. With channels active it gets
		// one slot per channel, taking the override or else the channel's own exposure; with
		// channels inactive it gets one slot.
		if (customExposureUsed.get()) {
			if (ctrl.getChannels().isActived()) {
				List<ChannelObjView> channels = ctrl.getChannels().getData();
				exposure = new double[channels.size()];
				for (int groupIdx = 0; groupIdx < channels.size(); groupIdx++) {
					ChannelObjView chan = channels.get(groupIdx);
					exposure[groupIdx] = customExposure.getOrDefault(chan, chan.getExposure());
				}
			} else {
				// NaN marks a missing single override; for example, an empty map yields {NaN}.
				exposure = new double[] {customExposure.getOrDefault(null, Double.NaN)};
			}
		}
		
		PositionObj positionObj = new PositionObj(getGroupName(), getTag(), parameters, null, isActive());
		positionObj.setPositionName(getPositionName());
		positionObj.setExposurePerChannelGroup(exposure);
		return positionObj;
	}
	
	private Map<SubDeviceId, ChannelElement> getParameterMap() {
		// A fresh map, so callers can mutate the result without touching paramMap.
		Map<SubDeviceId, ChannelElement> parameters = new HashMap<>();
		if (fields != null) {
			for (DeviceField<?> field : fields.values())
				parameters.put(field.getDevice().getIdentifier(), field.getChannelElement());
		} else if (paramMap != null) {
			parameters.putAll(paramMap);
		}
		return parameters;
	}
	
	public DeviceField<?> getDeviceField(SubDeviceId id) {
		initialize();
		// Returns null for an id that is not among the controller's axes.
		return fields.get(id);
	}
	
	public double getValueDouble(SubDeviceId id) {
		// Assumes the field holds a Number; an unknown id fails with a NullPointerException.
		return ((Number)getDeviceField(id).getValue()).doubleValue();
	}
	
	/**
	 * Returns the live property, so bindings follow the point's state.
	 */
	public BooleanProperty customExposureUsedPorperty() {
		return customExposureUsed;
	}
	
	public boolean isCustomExposureUsed() {
		return customExposureUsed.get();
	}
	
	public void setCustomExposureUsed(boolean customExposureUsed) {
		this.customExposureUsed.set(customExposureUsed);
	}
	
	/**
	 * The live mutable map: edits made here change what getData writes.
	 */
	public Map<ChannelObjView, Double> getCustomExposure() {
		return customExposure;
	}

	public ChannelDimensionCtrl getChannels() {
		return ctrl.getChannels();
	}
	
	public static ObservableValue<Label> numCellFactory( StagePoint value ) {
		// The label is wrapped in a constant property so it can serve as a cell value.
		return new SimpleObjectProperty<>(value.createLabel(". "));
	}
	
	public static ObservableValue<TextField> tagCellFactory( StagePoint value ) {
		// Typed characters are filtered against Utilities.INVALID_FILE_CHARACTERS, and the two-way
		// binding writes edits straight back to the point's tag.
		FilteredTextField tagField = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);
		tagField.textProperty().bindBidirectional((Property) value.tagProperty());
		return new SimpleObjectProperty<>(tagField);
	}

}
