/*
 * Sub-device that blocks each setValue caller until a matching done call. runCount counts calls to
 * setValue and doneCount counts calls to done, both guarded by scriptLock.
 */
package basicElement.mda.summary;

import com.galrolia.api.AbstractSubDevice;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.UCharVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

public final class ManualSynchroDevice extends AbstractSubDevice {

	private boolean cancelled=false;

	private Object scriptLock = new Object();

	private int runCount=0;
	private int doneCount=0;

	public ManualSynchroDevice(SubDeviceId id, String receipeId) {
		super(id, receipeId);
	}

	@Override
	public void setValue(UCharVector data) {
		try {
			synchronized (scriptLock) {
				runCount ++;
				// All waiters share one runCount: after two setValue calls, both stay blocked
				// until done has been called twice.
				while(!cancelled &&  runCount > doneCount) {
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

	public void done() {
		synchronized(scriptLock) {
			doneCount ++;
			scriptLock.notifyAll();
		}
	}

	public void resetRunCount() {
		synchronized(scriptLock) {
			cancelled=false;
			// Zeroing both counters and waking waiters releases any blocked caller, since runCount
			// is no longer above doneCount.
			runCount = 0;
			doneCount = 0;
			scriptLock.notifyAll();
		}
	}
}
