/*
 * Double property whose set fires a value-changed event even for an equal value. NaN never equals
 * itself, so setting NaN always takes the normal set path.
 */
package basicElement.fxElement.property;

import javafx.beans.property.SimpleDoubleProperty;

public class NotifySetDoubleProperty extends SimpleDoubleProperty{

	@Override
	public void set(double newValue) {
		if(newValue == get()) {
			// Don't change value but notify anyway
			fireValueChangedEvent();
		}else{
			super.set(newValue);
		}
	}
	
}
