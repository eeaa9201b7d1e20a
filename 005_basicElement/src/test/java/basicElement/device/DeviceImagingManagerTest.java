/*
 * Checks that the shared imaging manager calls its listeners once for each real change of the
 * imaging flag, not once for each call.
 */
package basicElement.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DeviceImagingManagerTest {

	@Test
	void tellsItsListenersOfEachChange() {
		DeviceImagingManager manager = AllDevices.getDeviceImagingManager();
		manager.setImaging(false);
		AtomicInteger calls = new AtomicInteger();
		manager.getImagingListener().add(calls::incrementAndGet);

		manager.setImaging(true);
		// A second true leaves the flag as it was, so the count stays at one.
		manager.setImaging(true);
		assertTrue(manager.isImaging());
		assertEquals(1, calls.get());

		manager.setImaging(false);
		assertEquals(2, calls.get());
	}
}
