/*
 * Holds one preset channel's FRAP settings (a dwell time, a repetition count and a list of camera
 * ROIs) on top of the PresetChanSummary data. It reads and writes these settings as JSON under
 * "DwellTime", "frapNb" and "ROIs", and builds the device Status for a FRAP pass. createFrapStatus
 * starts from the channel's own Status. It first sets every ROI device listed by the scanner's
 * current FRAP mode to false, then sets this channel's ROI devices to true, so the order of these
 * steps decides the final values.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.device.IldaFrapMode;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.utils.json.JsonGetter;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrapChannelSummary extends PresetChanSummary {
	int dwellTime;
	int frapNb;
	/**
	 * Filled only by the constructors; getRois hands out this same list, so callers that change it
	 * change this summary.
	 */
	List<RoiCameraPosition> rois = new ArrayList<>();

	public FrapChannelSummary(PresetChannel presetChannel, List<ChannelElement> extraDeviceParams, List<RoiCameraPosition> roi, int dwellTime, int frapNb) {
		super(presetChannel, extraDeviceParams);
		// The given ROIs are copied into this object's own list, so later changes to the caller's
		// list do not reach this summary.
		rois.addAll(roi);
		this.dwellTime= dwellTime;
		this.frapNb = frapNb;
	}

	public FrapChannelSummary(JSONObject chan) throws JSONException {
		super(chan);
		dwellTime = JsonGetter.getInt(chan,"DwellTime");
		frapNb = JsonGetter.getInt(chan,"frapNb");
		// org.json's getJSONArray throws JSONException when "ROIs" is missing, so serialized
		// channels must always carry that key.
		JSONArray roissJson = chan.getJSONArray("ROIs");
		for(int i= 0; i < roissJson.length(); i++) {
			rois.add(new RoiCameraPosition(roissJson.getJSONObject(i)));
		}
	}

	public int getDwellTime() {
		return dwellTime;
	}
	public int getFrapNumber() {
		return frapNb;
	}
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		JSONArray roissJson = new JSONArray();
		for(RoiCameraPosition r : rois) {
			// Null ROIs are skipped, so the written array can be shorter than the in-memory list.
			if(r != null)
				roissJson.put(r.toJson());
		}
		json.put("ROIs", roissJson);
		json.put("DwellTime", dwellTime);
		json.put("frapNb", frapNb);
		return json;
	}


	public List<RoiCameraPosition> getRois(){
		return rois;
	}


	/**
	 * Returns the base status with no FRAP parameters when AllDevices has no FRAP scanner; with a
	 * scanner but no mode, only repetition and this channel's ROIs are added.
	 */
	public Status createFrapStatus() throws GalroliaException {
		Status baseStatus = getStatus();
		final FrapScannerDevice frap = AllDevices.getFrap();
		if(frap != null) {
			IldaFrapMode frapMode = frap.getFrap();
			if(frapMode != null) {
				// Every ROI known to the current mode is switched off and its camera tagged, which
				// clears ROIs left from other channels.
				for(RoiCameraPosition r:frapMode.getRois()) {
					baseStatus.addParam(r.getRoi().getUsedDevice().getIdentifier(), false);
					baseStatus.addTag(r.getCamera());
				}
				Device firePreviewDevice = AllDevices.getDevice(frapMode.getFirePreviewId());
				// A switcher device gets its own open value; any other non-null preview device
				// gets 1.
				if(firePreviewDevice instanceof SwitcherDevice firePreviewSwitcherDevice)
					baseStatus.addParam(firePreviewDevice.getIdentifier(), firePreviewSwitcherDevice.getOpenValue());
				else if(firePreviewDevice != null)
					baseStatus.addParam(firePreviewDevice.getIdentifier(), 1);
				SubDeviceId dwellTimeDeviceId = frapMode.getPulseTimeIdDeviceId();
				if(dwellTimeDeviceId != null)
					baseStatus.addParam(dwellTimeDeviceId, getDwellTime());
			}
			SubDeviceId repetitionId = frap.getRepetitionId();
			if(repetitionId != null)
				baseStatus.addParam(repetitionId, getFrapNumber());
			// This runs after the mode's ROIs were set false, so a device listed in both ends up
			// true: with mode ROIs {A, B} and channel ROIs {B}, A is false and B is true.
			for(RoiCameraPosition r:getRois()) {
				baseStatus.addParam(r.getRoi().getUsedDevice().getIdentifier(), true);
			}
		}
		return baseStatus;
	}
}
