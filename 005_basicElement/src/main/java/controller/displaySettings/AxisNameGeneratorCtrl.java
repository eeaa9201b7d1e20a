/*
 * Controller for an axis-based name generator element, built from the axis type chosen in its view
 * the first time the inherited getElem is called.
 */
package controller.displaySettings;

import basicElement.displaySettings.AxisNameGenerator;

import view.displaySettings.nameGeneratorElem.AxisNameGeneratorView;

public class AxisNameGeneratorCtrl extends NameGeneratorParameterCtrl<AxisNameGenerator, AxisNameGenerator.AxisType> {

	public AxisNameGeneratorCtrl(AxisNameGeneratorView posAxisGeneratorView) {
		super(posAxisGeneratorView);
	}

	@Override
	AxisNameGenerator createElem() {
		// The cast holds because the constructor accepts only an AxisNameGeneratorView; the axis
		// type is read once, when the element is first created.
		return new AxisNameGenerator(((AxisNameGeneratorView)view).getAxisType());
	}

	

}
