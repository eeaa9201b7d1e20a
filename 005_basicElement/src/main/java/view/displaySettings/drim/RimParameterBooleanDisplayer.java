/*
 * Shows a boolean parameter as a CheckBox that starts from the supplier's value; each toggle
 * passes the new state to the setter and then notifies the displayer's listeners.
 */
package view.displaySettings.drim;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.function.BooleanSupplier;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class RimParameterBooleanDisplayer extends RimParameterDisplayer {

    CheckBox field;
    
	public RimParameterBooleanDisplayer(String name, String description, 
			BooleanConsumer fctSet,
			BooleanSupplier fctGet) {
		super(name, description);
		field = new CheckBox();
		field.setSelected(fctGet.getAsBoolean());
		// The setter runs before the listeners, so they already see the updated parameter.
		field.selectedProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
	    	fctSet.accept(nv);
	    	runListeners();
	    });
		
	}

	@Override
	public Node getField() {
		return field;
	}

}
