/*
 * Shows a long parameter in an integer spinner whose edits go back as long to the setter before
 * listeners run; the value property and setValue let other code link this spinner to another one.
 */
package view.displaySettings.drim;

import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public class RimParameterLongDisplayer extends RimParameterDisplayer {

	private SpinnerInteger field;
	
	public RimParameterLongDisplayer(String name, String description, LongConsumer fctSet,
			LongSupplier fctGet,
			long minL, long maxL, long stepL) {
		super(name, description);
		
		// The spinner works with int, so the bounds, step and initial value are cast down from
		// long.
		int min = (int) minL;
		int max = (int) maxL;
		int step = (int) stepL;
		
		field = new SpinnerInteger(min, max, (int) fctGet.getAsLong(), step);
		field.valueProperty().addListener((ChangeListener<Integer>) (obs, ov, nv) -> {
			fctSet.accept(nv.longValue());
	    	runListeners();
	    });
	}

	@Override
	public Node getField() {
		return field;
	}
	
	/**
	 * Exposes the spinner's value property so a caller such as the linked-pair code can observe
	 * it.
	 */
	public ObjectProperty<Integer> valueProperty() {
		return field.getValueFactory().valueProperty();
	}

	public void setValue(int value) {
		field.setValue(value);
	}
	
}
