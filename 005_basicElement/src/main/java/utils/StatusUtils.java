/*
 * Builds Status objects holding values for a chosen set of SubDeviceIds. The shorter overloads
 * take a generated status from the current preset channel and pass it to the three-argument
 * version. That version copies each parameter found in the given status and otherwise reads the
 * device's live value, optionally refreshing it synchronously first. getStatusFromMetadata instead
 * reads one value per id from JSON metadata through MMTags.
 */
package utils;

import basicElement.device.AllDevices;
import basicElement.device.Objective;
import basicElement.io.MMTags;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

import controller.TabSelecterCtrl;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUtils {
	
	public static Status createFilteredStatus(Iterable<SubDeviceId> devicesToInclude) throws GalroliaException {
		return createFilteredStatus(true, devicesToInclude);
	}
	public static Status createFilteredStatus(boolean updateDevices, Iterable<SubDeviceId> devicesToInclude) throws GalroliaException {
		Status status = TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel().generateStatus();
		return createFilteredStatus(updateDevices, devicesToInclude, status);
	}
	
	public static Status createFilteredStatus(boolean updateDevices, Iterable<SubDeviceId> devicesToInclude, Status statusToFilter) throws GalroliaException {
		Status status = new Status();
		for (SubDeviceId subDeviceId : devicesToInclude) {
			// Null ids are skipped.
			if (subDeviceId != null) {
				// A missing or null statusToFilter sends every id to the device lookup below.
				StatusParam elem = statusToFilter != null && statusToFilter.containsParam(subDeviceId) ? statusToFilter.getParam(subDeviceId) : null;
				if (elem == null) {
					Device device = AllDevices.getDevice(subDeviceId);
					if (device != null) {
						
						if (updateDevices) {
							// An update failure is printed and the device's current value is still
							// read.
							try {
								device.updateValueSync();
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						
						Object value = device.getValue();
						// Objective values are stored as their string form.
						if (value instanceof Objective) {
							value = value.toString();
						}
						if (value != null) {
							elem = new StatusParam(subDeviceId, value);
						} else {
							// A null device value still yields a parameter, just without a value.
							elem = new StatusParam(subDeviceId);
						}
					}
				} else {
					// Copies into a new StatusParam rather than adding the source's instance.
					elem = new StatusParam(elem);
				}
				// Ids that have neither a parameter nor a known device are left out.
				if (elem != null) {
					status.addParam(elem);
				}
			}
		}
		return status;
	}
	

	public static final Status getStatusFromMetadata(JSONObject metadata, Iterable<SubDeviceId> ids) throws JSONException, GalroliaException {
		Status status = new Status();
		for (SubDeviceId id : ids) {
			// Adds a parameter for every id, whatever MMTags returns.
			status.addParam(id, MMTags.getDeviceValue(metadata, id));
		}
		return status;
	}
}
