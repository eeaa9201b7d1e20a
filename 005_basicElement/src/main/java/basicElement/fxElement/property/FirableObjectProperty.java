/*
 * Object property that keeps its own listener lists and two slots: value, the committed value, and
 * newValue, which get returns. A set, or a change from a bound observable, first stores newValue,
 * then notifies listeners with (value, newValue), and only then commits. Listeners therefore see
 * the old value alongside the incoming one. fireListeners() forces change notification even when
 * nothing changed.
 */
package basicElement.fxElement.property;

import java.util.LinkedList;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * 
 * This class wrap one object value to call listeners before modifying this
 * value.
 */
public class FirableObjectProperty<T> extends ObjectProperty<T> {

	/**
	 * Committed value: updated only after the listeners have run, and passed to them as the old
	 * value.
	 */
	T value;
	boolean bound = false;
	/**
	 * Runs the same sequence as set while bound. Values arrive only through later changes of the
	 * bound observable, not from its value at bind time.
	 */
	ChangeListener<? super T> changeListener = (obs, ov, nv) -> {
		newValue = nv;
		fireListeners(false);
		value = nv;
	};

	private ObservableValue<? extends T> binder;

	private LinkedList<ChangeListener<? super T>> changeListenerList = new LinkedList<ChangeListener<? super T>>();
	private LinkedList<InvalidationListener> invalidationListenerList = new LinkedList<InvalidationListener>();

	private T newValue;

	@Override
	public void bind(ObservableValue<? extends T> observable) {
		observable.addListener(changeListener);
		binder = observable;
		bound = true;
	}

	@Override
	public boolean isBound() {
		// Boundness is judged by the binder reference, which unbind clears.
		return binder != null;
	}

	@Override
	public void unbind() {
		binder.removeListener(changeListener);
		binder = null;
	}

	@Override
	public Object getBean() {
		return value;
	}

	@Override
	public String getName() {
		return "[" + this.getClass().getName() + "] " + getValue();
	}

	@Override
	public void addListener(ChangeListener<? super T> listener) {
		synchronized (this) {
			changeListenerList.add(listener);
		}
	}

	@Override
	public void removeListener(ChangeListener<? super T> listener) {
		synchronized (this) {
			changeListenerList.remove(listener);
		}
	}

	@Override
	public void addListener(InvalidationListener listener) {
		synchronized (this) {
			invalidationListenerList.add(listener);
		}
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		synchronized (this) {
			invalidationListenerList.remove(listener);
		}
	}

	@Override
	public T get() {
		// Returns the pending value, so inside a listener callback get already yields the incoming
		// value.
		return newValue;
	}

	@Override
	public void set(T incoming) {
		// While bound, a set is refused with a message and nothing changes.
		if (isBound()) {
			System.err.println("Cannot set a bound property");
			return;
		}
		newValue = incoming;
		fireListeners(false);
		value = incoming;
	}
	
	public void fireListeners() {
		fireListeners(true);
	}
	
	/**
	 * Change listeners run only when forced or when newValue and value differ by Objects.equals,
	 * while invalidation listeners run on every call. All listeners run while holding this
	 * object's lock, the same lock that guards the lists.
	 */
	private void fireListeners(boolean forceFire) {
		synchronized (this) {
			if (forceFire || !Objects.equals(newValue, value))
				for (ChangeListener<? super T> listener : changeListenerList) {
					listener.changed(this, value, newValue);
				}
			for (InvalidationListener listener : invalidationListenerList) {
				listener.invalidated(this);
			}
		}
	}

}
