package basicElement.device;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.consumer.RunnableList;

/**
 * Tells the devices updated only when imaging whether an image is being taken. While imaging is
 * off such devices (shutters, for example) report and send their close value.
 */
public class DeviceImagingManager {

	private boolean imaging = false;

	/**
	 * Run after each change of the imaging state, on the thread that changed it.
	 */
	private final RunnableList imagingListener = new RunnableList();

	/**
	 * Every available device gets the state on each call, so devices created since the last call
	 * are brought in step. The listeners run only when the state really changes.
	 */
	public void setImaging(boolean imaging) {
		boolean changed;
		// Only the compare-and-set is locked. Devices and listeners are called outside the lock,
		// so a slow device never blocks isImaging.
		synchronized (this) {
			changed = this.imaging != imaging;
			this.imaging = imaging;
		}
		// This runs even when the state is unchanged, so a device that appeared since the last
		// call is brought in step.
		for (Device device : AllDevices.getAllAvailableDevices()) {
			device.setImaging(imaging);
		}
		if (changed) {
			imagingListener.run();
		}
	}

	public synchronized boolean isImaging() {
		return imaging;
	}

	public RunnableList getImagingListener() {
		return imagingListener;
	}
}
