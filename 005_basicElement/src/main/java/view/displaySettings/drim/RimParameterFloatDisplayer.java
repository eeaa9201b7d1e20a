/*
 * Shows a float parameter in a NumberField, widening the supplied float to double for display and
 * narrowing each change back to float for the setter before listeners run.
 */
package view.displaySettings.drim;

import basicElement.fxElement.NumberField;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public class RimParameterFloatDisplayer extends RimParameterDisplayer {

	private NumberField field;
	
	public RimParameterFloatDisplayer(String name, String description, 
			FloatConsumer fctSet,
			FloatSupplier fctGet,
			float min, float max) {
		super(name, description);
		field = new NumberField();
		field.setValue((double) fctGet.getAsFloat());
		field.valueProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> {
			fctSet.accept(nv.floatValue());
	    	runListeners();
	    });
	}

	@Override
	public Node getField() {
		return field;
	}
	
	/**
	 * A local functional interface, used here in place of a standard float supplier type.
	 */
	public static interface FloatSupplier {
		float getAsFloat();
	}

}
