/*
 * Registers a change listener on an observable in the constructor and keeps both, so
 * detachListener removes exactly that listener from that value.
 */
package utils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class ChangeListenerHandle<T> implements ListenerHandle {

	private ObservableValue<T>    value;
	private ChangeListener<? super T> listener;

	public ChangeListenerHandle(ObservableValue<T> value, ChangeListener<? super T> listener) {
		this.value = value;
		this.listener = listener;
		value.addListener(listener);
	}

	@Override
	public void detachListener() {
		value.removeListener(listener);
	}

}
