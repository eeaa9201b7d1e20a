package basicElement.device;

import com.galrolia.config.iis.display.DeviceToUpdate;
import com.galrolia.devicecontrol.control.device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Re-reads the configured devices from the hardware, each one at its own delay, so that values
 * changed outside the program (a knob turned on the microscope, for example) show up. One daemon
 * thread serves all devices; a read waits for the previous one of the same device to end.
 */
public class AutoUpdateDeviceService {

	private final List<DeviceToUpdate> devicesToUpdate;

	private ScheduledExecutorService executor;

	/**
	 * Volatile because it is set from any thread and read on the executor thread. Pausing keeps
	 * every schedule running and only skips the reads.
	 */
	private volatile boolean paused = false;

	public AutoUpdateDeviceService(List<DeviceToUpdate> devicesToUpdate) {
		// Copied, so later changes to the caller's list do not change which devices a later start
		// schedules.
		this.devicesToUpdate = new ArrayList<>(devicesToUpdate);
	}

	/**
	 * Does nothing when already started. A service stopped before can be started again.
	 */
	public synchronized void start() {
		if (executor != null) {
			return;
		}
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "AutoUpdateDeviceService");
			// A daemon thread, so a service that is never stopped does not keep the JVM alive.
			thread.setDaemon(true);
			return thread;
		});
		for (DeviceToUpdate deviceToUpdate : devicesToUpdate) {
			// A delay of zero or less would spin; such entries are left out.
			long delay = deviceToUpdate.getDeviceUpdateDelay();
			if (delay > 0) {
				// The delay counts from the end of each read, so a slow device never has two reads
				// queued. update catches exceptions because one escaping would cancel this
				// device's task for good.
				executor.scheduleWithFixedDelay(() -> update(deviceToUpdate), delay, delay, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * A device missing from AllDevices (not initialized yet, or closed) is skipped until it
	 * appears. Failures are printed and the next period tries again.
	 */
	private void update(DeviceToUpdate deviceToUpdate) {
		if (paused) {
			return;
		}
		try {
			Device device = AllDevices.getDevice(deviceToUpdate.getSubDeviceId());
			if (device != null && device.isReadable()) {
				device.updateValueSync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public synchronized void stop() {
		if (executor != null) {
			// Interrupts a read in progress. The field is cleared so that start builds a fresh
			// executor.
			executor.shutdownNow();
			executor = null;
		}
	}
}
