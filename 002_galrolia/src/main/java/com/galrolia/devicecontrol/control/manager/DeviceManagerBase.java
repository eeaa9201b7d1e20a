/*
 * Declares the contract for a device manager: startup and shutdown, emulation of devices that
 * failed to start, lookup of subdevices, status listeners, and asynchronous get/set traffic. The
 * default methods build on the abstract ones. Single-device calls wrap the device in a singleton
 * collection, and the no-argument waits pass a null predicate. updateLocalValueAndWait turns the
 * callback-based updateLocalValue into a blocking call.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.DeviceUpdateConsumer;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

public interface DeviceManagerBase {
	String getName();
	boolean isInitialized();
	void init() throws GalroliaDeviceException;
	void emulateNotInitializedDevices();

	/**
	 * Takes every subdevice from getSubDevices and blocks until their local values have been
	 * refreshed.
	 */
	default void updateAllDevicesLocalValues() throws InterruptedException {
		updateLocalValueAndWait(getSubDevices());
	}

	Collection<Device> getSubDevices();
	default Device getSubDevice(String hardware, String device) {
		return getSubDevice(new SubDeviceId(hardware, device));
	}

	Device getSubDevice(SubDeviceId subDeviceId);
	void close() throws GalroliaDeviceException;

	void addStatusListener(Runnable listener);
	void removeStatusListener(Runnable listener);

	void commitLocalValue(Collection<Device> deviceList);
	void updateLocalValue(Collection<Device> devices, DeviceUpdateConsumer actionAfterUpdate);

	void waitSendSetCmdEnded(Predicate<Collection<Device>> userPredicate);
	void waitSendGetCmdEnded(Predicate<Collection<Device>> userPredicate);

	/**
	 * Waits for pending get commands first and then for pending set commands, using the same
	 * predicate for both.
	 */
	default void waitReady(Predicate<Collection<Device>> userPredicate) {
		waitSendGetCmdEnded(userPredicate);
		waitSendSetCmdEnded(userPredicate);
	}

	default void waitSendSetCmdEnded() {
		waitSendSetCmdEnded(null);
	}

	default void waitSendGetCmdEnded() {
		waitSendGetCmdEnded(null);
	}

	default void waitReady() {
		waitReady(null);
	}

	boolean isSetInProgress(Device deviceInProgress);
	boolean isGetInProgress(Device deviceInProgress);
	default boolean isDeviceInProgress(Device deviceInProgress) {
		return isSetInProgress(deviceInProgress) || isGetInProgress(deviceInProgress);
	}

	java.util.List<Device> getDeviceInSetProcess();
	java.util.List<Device> getDeviceInGetProcess();
	/**
	 * Builds a fresh list with the get-phase devices before the set-phase ones, so a device in
	 * both lists appears twice.
	 */
	default java.util.List<Device> getDeviceInProcess() {
		java.util.List<Device> devices = new java.util.ArrayList<>();
		devices.addAll(getDeviceInGetProcess());
		devices.addAll(getDeviceInSetProcess());
		return devices;
	}

	default void updateLocalValueAndWait(Device device) throws InterruptedException {
		updateLocalValueAndWait(Collections.singleton(device));
	}

	/**
	 * A latch of one is released by the update callback, so the caller blocks until
	 * updateLocalValue reports completion; if the callback never runs, only an interrupt ends the
	 * wait.
	 */
	default void updateLocalValueAndWait(Collection<Device> devices) throws InterruptedException {
		CountDownLatch count = new CountDownLatch(1);
		updateLocalValue(devices, count::countDown);
		count.await();
	}

	default void updateLocalValue(Device device, DeviceUpdateConsumer actionAfterUpdate) {
		updateLocalValue(Collections.singleton(device), actionAfterUpdate);
	}

	default void commitLocalValue(Device device) {
		commitLocalValue(Collections.singleton(device));
	}

	List<String> getLoadedDevices();
	List<String> getInitializedDevices();

	void setEnumDeviceOnly(boolean enumDeviceOnly);
}
