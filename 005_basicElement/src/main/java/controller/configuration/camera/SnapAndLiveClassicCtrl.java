/*
 * A standard live controller. Each trigger-live condition device in the microscope config gets a
 * listener that pauses and restarts live when this controller is running live. Whether cameras run
 * in triggered mode is read from DeviceUtils.isTriggerLive once per imaging request and reused
 * afterwards.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;

import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.utils.fx.i18n.I18N;

import javafx.beans.value.ObservableValue;

import main.application.Resources;

public class SnapAndLiveClassicCtrl extends SnapAndLiveCtrl {
	/**
	 * Holds the value captured by onImagingRequested, so a setting change during live does not
	 * alter the mode until the next request.
	 */
	private boolean galroliaReceipeLive = false;

	public SnapAndLiveClassicCtrl(){
		Runnable triggerLiveListener = () -> {
			if(isRunningLive(this)) {
				pauseLive();
				startLive();
			}
		};
		// With no conditions configured, no restart listeners are registered.
		if(Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions() != null) {
			for(ChannelElement chanElem : Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions()) {
				EventDeviceDispatcher eventDeviceDispatcher = AllDevices.getEventDeviceDispatcher();
				eventDeviceDispatcher.addSubDeviceListener(chanElem.getId(), triggerLiveListener);
			}
		}
	}

	@Override
	protected void onImagingRequested() {
		galroliaReceipeLive = DeviceUtils.isTriggerLive();
	}

	@Override
	protected boolean isTriggeredMode() {
		return galroliaReceipeLive;
	}

	@Override
	public ObservableValue<String> getDisplayedName() {
		return I18N.createStringBinding(420);
	}

	@Override
	public String getId() {
		return "Live";
	}
}
