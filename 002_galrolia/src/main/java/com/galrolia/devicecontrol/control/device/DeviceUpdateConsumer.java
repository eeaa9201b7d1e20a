/*
 * Receives the outcome of a device update; by default, failure shows an error message.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.utils.fx.widgets.DisplayError;

public interface DeviceUpdateConsumer {
	void onUpdateSucceded();
	default void onUpdateFailed() {
		DisplayError.display("Cannot update device");
	};
}
