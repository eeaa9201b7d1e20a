/*
 * Contract for running a named recipe with a Status and waiting until it ends, reading the current
 * Status, and looking up devices and automatic subdevices.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

import java.util.List;

public interface SequenceRunner {
	void doReceipeAndWaitFinish(String recipeName, Status status) throws GalroliaException;
	Status getCurrentStatus(List<Device> overwriteAutomaticDevice) throws GalroliaException;
	boolean isAutomaticSubdevice(SubDeviceId id);
    Device getDevice(SubDeviceId id);
}
