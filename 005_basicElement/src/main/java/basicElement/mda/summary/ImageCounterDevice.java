/*
 * Singleton sub-device that the device manager uses as a wait point. setValue decodes an expected
 * image count from the data and blocks its caller until the received count reaches it. The
 * received count is raised by incrementImageReceived or setImageReceived and zeroed by reset. Each
 * of these holds scriptLock and wakes the waiter.
 */
package basicElement.mda.summary;

import com.galrolia.api.AbstractSubDevice;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.UCharVector;
import com.galrolia.api.Utils;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.logger.Logger;

public final class ImageCounterDevice extends AbstractSubDevice {
	private static ImageCounterDevice inst;

	/**
	 * If the constructor throws, inst stays null and the next call tries again. If registration
	 * throws, the instance is kept unregistered and later calls return it as is.
	 */
	public static synchronized  ImageCounterDevice getInst() {
		if(inst == null)
			try {
				inst = new ImageCounterDevice(new SubDeviceId("ImageCounter", "ImageCounter"), "ImageCounterRecipeId");
				GalroliaDeviceManagerV2.getBridge().addAbstractSubDevice(inst);
			} catch (GalroliaException e) {
				e.printStackTrace();
			}
		return inst;
	}

	private boolean cancelled=false;

	private Object scriptLock = new Object();

	private int imageReceived=0;

	public ImageCounterDevice(SubDeviceId id, String receipeId) {
		super(id, receipeId);
	}

	@Override
	public void setValue(UCharVector data) {
		try {
			synchronized (scriptLock) {
				int imageExpected = Utils.dataToInt(data);
				// The count is checked again after every wake: with 5 expected and 3 received, the
				// caller waits through two increments. An interrupt ends the wait and still logs
				// "SCRIPT DONE".
				while(!cancelled &&  imageExpected > imageReceived) {
					scriptLock.wait();
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.log(ELogLevel.LOG_INFO, "SCRIPT DONE");
	}

	@Override
	public void checkValue() {}

	@Override
	public UCharVector getValue() {
		return new UCharVector();
	}

	/**
	 * Set the image received
	 * @param number
	 */
	public void setImageReceived(int number) {
		synchronized(scriptLock) {
			this.imageReceived = number;
			scriptLock.notifyAll();
		}
	}
	public void incrementImageReceived() {
		synchronized(scriptLock) {
			imageReceived ++;
			scriptLock.notifyAll();
		}
	}

	/**
	 * Reset the value of waiting request
	 */
	public void reset() {
		synchronized(scriptLock) {
			// Clears the cancel flag and the count, and wakes any waiter so it checks its
			// condition against zero.
			cancelled=false;
			this.imageReceived = 0;
			scriptLock.notifyAll();
		}
	}
}
