/*
 * Object property whose set fires a value-changed event for a value equal by Objects.equals. In
 * that case an equal but distinct instance is not stored, so get keeps returning the old one.
 */
package basicElement.fxElement.property;

import java.util.Objects;

import javafx.beans.property.SimpleObjectProperty;

public class NotifySetObjectProperty<T> extends SimpleObjectProperty<T>{

	@Override
	public void set(T newValue) {
		if(Objects.equals(newValue, get())) {
			// Don't change value but notify anyway
			fireValueChangedEvent();
		}else{
			super.set(newValue);
		}
	}
	
}
