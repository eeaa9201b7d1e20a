/*
 * Controller for name generator elements with no editable value; the element comes from the
 * supplier passed in, called once through the base class's lazy getElem.
 */
package controller.displaySettings;

import basicElement.displaySettings.NameGeneratorElement;

import java.util.function.Supplier;

import view.displaySettings.nameGeneratorElem.SimpleGeneratorView;

public class SimpleGeneratorCtrl<T extends NameGeneratorElement> extends NameGeneratorCtrl<T> {

	private Supplier<T> constructorSupplier;

	public SimpleGeneratorCtrl(SimpleGeneratorView<T> view, Supplier<T> constructorSupplier) {
		super(view);
		this.constructorSupplier = constructorSupplier;
	}

	@Override
	T createElem() {
		return constructorSupplier.get();
	}
	

}
