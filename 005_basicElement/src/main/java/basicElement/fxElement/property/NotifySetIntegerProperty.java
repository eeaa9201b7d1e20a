/*
 * Integer property whose set fires a value-changed event even when the new value equals the
 * current one.
 */
package basicElement.fxElement.property;

import javafx.beans.property.SimpleIntegerProperty;

public class NotifySetIntegerProperty extends SimpleIntegerProperty{

	@Override
	public void set(int newValue) {
		if(newValue == get()) {
			// Don't change value but notify anyway
			fireValueChangedEvent();
		}else{
			super.set(newValue);
		}
	}
	
}
