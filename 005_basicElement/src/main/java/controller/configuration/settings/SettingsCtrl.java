/*
 * Runs the settings pane. It builds a DeviceDisplayerCtrl over the view's device displayers and
 * shows the diagram button only when the configured diagram is a real file. When a spectrograph
 * calibration manager exists, it keeps the calibration validity indicator updated on calibration
 * and device events. Opening the device configuration also registers, at most once per device, a
 * popup for value changes on devices that define a state-changed message. The preset accessors
 * pass through to the displayer controller.
 */
package controller.configuration.settings;

import basicElement.device.AllDevices;
import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

import controller.configuration.DeviceDisplayer;
import controller.configuration.DeviceDisplayerCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import main.application.MainWindow;
import main.application.Resources;

import org.controlsfx.control.action.Action;
import org.json.JSONArray;
import org.json.JSONException;

import view.configuration.settings.DeviceDisplayerType;
import view.configuration.settings.Settings;

public class SettingsCtrl extends ImageDisplayerBaseCtrl{
	
	private StringProperty presetName = new SimpleStringProperty();
	
	private Settings view;
	private DeviceDisplayerCtrl deviceDisplayerCtrl;
	/**
	 * Compares devices by identity, so each device object gets at most one listener, however often
	 * displayDeviceConfig is called.
	 */
	private final Set<Device> listenedDevices = Collections.newSetFromMap(new IdentityHashMap<>());

	public SettingsCtrl(Settings view) {
	
		this.view = view;
		view.setCtrl(this);
		SnapAndLiveCtrl.initializeSettingsCtrl(this);
		
		deviceDisplayerCtrl = new DeviceDisplayerCtrl();
		for(DeviceDisplayer diplayer : view.getDeviceDisplayers())
			deviceDisplayerCtrl.addView(diplayer);
		deviceDisplayerCtrl.setImageDisplayer(this);
		// Must run after deviceDisplayerCtrl exists, because setDisplayMode uses it. The pane
		// starts in FIELD mode.
		setDisplayMode(DeviceDisplayerType.FIELD);
		
		File microscopeDiagramFile = Resources.getMicroscopeConfig().getMicroscopeDiagram();
		// A diagram that is not configured, or that is a directory or a missing path, hides the
		// button.
		view.setDeviceDisplayerBtnDisplayed(microscopeDiagramFile != null && microscopeDiagramFile.isFile());
		
		SpectrographeCalibrationManager spectroCalibManager = Resources.getChartCalib(SpectrographeCalibrationManager.class);
		if(spectroCalibManager != null) {
			view.addSpectroCalibBtn(spectroCalibManager);	
			// The calibration counts as valid whenever a current calibration exists.
			Runnable refreshButtonListener = () -> view.setSpectroCalibrationValidity(spectroCalibManager.getCurrentCalibration() != null);
			
			spectroCalibManager.addCalibrationDoneListener(refreshButtonListener);
			// The indicator is recomputed when a calibration finishes and on events from each
			// listed sub-device.
			addDeviceListeners(spectroCalibManager.getDiscriminanteDevices(), refreshButtonListener);
			
			// Runs once so the indicator is correct before any event arrives.
			refreshButtonListener.run();
			
		}
	}
	
	public void setDisplayMode(DeviceDisplayerType mode) {
		// The displayer returned for the mode becomes the current view of the displayer
		// controller.
		deviceDisplayerCtrl.setCurView(view.setDeviceDisplayer(mode));
	}
	
	
    private static void addDeviceListeners(Set<SubDeviceId> discriminanteDevices, Runnable listener ) {
		for(SubDeviceId deviceId : discriminanteDevices) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(deviceId, listener);
		}
	}

	
	public void displayDeviceConfig() {
		view.displayDeviceConfig();
		for(Device device : AllDevices.getAllAvailableDevices()) {
			String stateChangedMessage = device.getStateChangedMessage();
			// Devices without a message are never listened to. add returns false for a device
			// already in the set, so no second listener is attached.
			if(stateChangedMessage != null && listenedDevices.add(device))
				device.addValueListener(()->displayDeviceChangedPopup(device.getName(), device.getValue(), stateChangedMessage));
		}
	}
	
    private static void displayDeviceChangedPopup(String deviceName, Object value, String stateChangedMessage) {
		// Shows the name and value, then the message on a second line, for 5 with no actions.
		MainWindow.displayPopUp(deviceName+" changed : "+value+"\n"+stateChangedMessage, 5, new Action[0]);	
	}
	
	public void setPreset(PresetChannel value) {
		deviceDisplayerCtrl.setPresetChannel(value);
	}

	public ObjectProperty<PresetChannel> presetChannelProperty() {
		return deviceDisplayerCtrl.presetChannelProperty();
	}
	
	public StringProperty presetNameProperty() {
		return presetName;
	}
	
	public PresetChannel getCurrentPresetChannel() {
		return deviceDisplayerCtrl.getCurrentPresetChannel();
	}
	
	public PresetChannel getStaticPresetChannel() {
		return deviceDisplayerCtrl.getStaticPresetChannel();
	}

	public void importOnlyValues(JSONArray jsonArray) throws JSONException {
		deviceDisplayerCtrl.importOnlyValues(jsonArray);		
	}
	
	public DeviceDisplayerCtrl getDeviceDisplayerCtrl() {
		return deviceDisplayerCtrl;
	}

}
