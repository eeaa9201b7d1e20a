/*
 * Boolean property whose set fires a value-changed event even when the value is unchanged.
 */
package basicElement.fxElement.property;

import javafx.beans.property.SimpleBooleanProperty;

public class NotifySetBooleanProperty extends SimpleBooleanProperty{

	@Override
	public void set(boolean newValue) {
		if(newValue == get()) {
			// Don't change value but notify anyway
			fireValueChangedEvent();
		}else{
			super.set(newValue);
		}
	}
	
}
