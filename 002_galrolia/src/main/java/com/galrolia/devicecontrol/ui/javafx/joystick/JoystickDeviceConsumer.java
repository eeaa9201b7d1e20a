package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Class that aims to receive the double[] outputted by the joysticks to move the device accordingly
 */
public abstract class JoystickDeviceConsumer<T extends Device> implements Consumer<double[]> {

	protected List<T> devices;

	// Counts the calls received since the last update was performed
	private AtomicInteger stepCount = new AtomicInteger(0);

	// Sum of the steps received since the last update was performed
	private double[] pendingSteps;

	public JoystickDeviceConsumer(List<T> devices) {
		this.devices = devices;
	}

	@Override
	public final void accept(double[] steps) {
		// steps must give one value per device, so a null array or a wrong length throws.
		if (steps == null || steps.length != devices.size()) {
			throw new IllegalArgumentException();
		}

		try {
			boolean schedule;
			synchronized (this) {
				if (pendingSteps == null) {
					pendingSteps = new double[steps.length];
				}
				for (int i = 0; i < steps.length; i++) {
					pendingSteps[i] += steps[i];
				}
				schedule = stepCount.incrementAndGet() == 1;
			}
			// Only the first pending call schedules an update; later calls are accumulated into it
			if (schedule) {
				// Steps received while an update is pending are added to the pending sum,
				// which the pending update applies.
				DeviceManager.combinedUpdateLocalValue(Collections.unmodifiableList(devices), () -> {
					// Apply the sum of the accumulated steps
					double[] effSteps = new double[steps.length];
					double[] sumSteps;
					// Zeroing the count here lets the next call schedule a new update. For
					// example, three calls of {2} move the device by 6.
					synchronized (this) {
						stepCount.set(0);
						sumSteps = pendingSteps;
						pendingSteps = null;
					}
					for (int i = 0; i < steps.length; i++) {
						effSteps[i] = sumSteps[i];
					}

					Iterator<T> deviceIte = devices.iterator();
					Iterator<Object> valueIte = getNextValues(effSteps).iterator();
					// Iteration stops at the shorter of devices and values.
					while (deviceIte.hasNext() && valueIte.hasNext()) {
						deviceIte.next().setValue(valueIte.next(), false);
					}

					DeviceManager.combinedCommitLocalValue(Collections.unmodifiableList(devices));
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected abstract List<Object> getNextValues(double[] steps);

}
