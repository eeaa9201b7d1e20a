/*
 * Generic controller for index-based name generator elements with an Integer value; the element
 * comes from the supplier passed in, called once through the base class's lazy getElem.
 */
package controller.displaySettings;

import basicElement.displaySettings.NameIndexGenerator;

import java.util.function.Supplier;

import view.displaySettings.nameGeneratorElem.NameIndexedGeneratorView;

public class NameIndexedGeneratorCtrl<T extends NameIndexGenerator> extends NameGeneratorParameterCtrl<T, Integer> {

	/**
	 * Called by createElem only, so at most once per controller.
	 */
	private Supplier<T> constructorSupplier;
	

	public NameIndexedGeneratorCtrl(NameIndexedGeneratorView<T> view, Supplier<T> constructorSupplier) {
		super(view);
		this.constructorSupplier = constructorSupplier;
	}

	@Override
	T createElem() {
		return constructorSupplier.get();
	}

	

}
