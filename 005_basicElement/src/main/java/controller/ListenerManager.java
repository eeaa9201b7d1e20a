/*
 * Collects handles for change, list-change and invalidation listeners registered on observables,
 * so that all of them can be detached with a single clear call. Each addListener overload wraps
 * its observable and listener in the matching handle type and stores it.
 */
package controller;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import utils.ChangeListenerHandle;
import utils.InvalidationListenerHandle;
import utils.ListChangeListenerHandle;
import utils.ListenerHandle;

public class ListenerManager {
	List<ListenerHandle> listenerHandles = new ArrayList<>();
	
	public final <T> void addListener(ObservableValue<T> value, javafx.beans.value.ChangeListener<? super T> listener) {
		listenerHandles.add(new ChangeListenerHandle(value, listener));
	}
	
	public final <T> void addListener(ObservableList<T> value, javafx.collections.ListChangeListener<? super T> listener) {
		listenerHandles.add(new ListChangeListenerHandle(value, listener));
	}
	
	public final void addListener(ObservableValue<?> value, javafx.beans.InvalidationListener listener) {
		listenerHandles.add(new InvalidationListenerHandle(value, listener));
	}
	
	public void clear() {
		for(ListenerHandle handle : listenerHandles) {
			handle.detachListener();
		}
		// Emptying the list after detaching means a later clear only acts on handles added since
		// then, and the manager stays usable for new registrations.
		listenerHandles.clear();
	}
}
