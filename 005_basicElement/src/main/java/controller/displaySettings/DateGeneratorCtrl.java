/*
 * Controller for a date-pattern name generator element, created with no arguments on the first
 * getElem call; its String value is changed through the inherited update.
 */
package controller.displaySettings;

import basicElement.displaySettings.DatePatternGenerator;

import view.displaySettings.nameGeneratorElem.DateGeneratorView;

public class DateGeneratorCtrl extends NameGeneratorParameterCtrl<DatePatternGenerator, String> {

	public DateGeneratorCtrl(DateGeneratorView dateGeneratorView) {
		super(dateGeneratorView);
	}

	@Override
	DatePatternGenerator createElem() {
		return new DatePatternGenerator();
	}

	

}
