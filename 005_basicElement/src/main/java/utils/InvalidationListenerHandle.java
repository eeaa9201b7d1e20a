/*
 * Adds an invalidation listener to an observable in the constructor and keeps both, so
 * detachListener removes that same listener; any ObservableValue type is accepted.
 */
package utils;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ObservableValue;

public class InvalidationListenerHandle implements ListenerHandle {

	private ObservableValue<?> value;
	private InvalidationListener listener;

	public InvalidationListenerHandle(ObservableValue<?> value, InvalidationListener listener) {
		this.value = value;
		this.listener = listener;
		value.addListener(listener);
	}

	@Override
	public void detachListener() {
		value.removeListener(listener);
	}

}
